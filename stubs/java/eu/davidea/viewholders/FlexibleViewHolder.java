// Stand-in for FlexibleAdapter's eu.davidea.viewholders.FlexibleViewHolder (the served 5.1.0 is AndroidX-only).
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * A view holder of a FlexibleAdapter: clicks on it go to the adapter's item click listener, and a
 * touch on its drag handle starts dragging it.
 */
public abstract class FlexibleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        super(view);
        mAdapter = adapter;
    }

    /** A touch going down on view starts a drag of this item. */
    public void setDragHandleView(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mAdapter.isHandleDragEnabled()) {
                    mAdapter.startDrag(FlexibleViewHolder.this);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION && mAdapter.mItemClickListener != null) {
            mAdapter.mItemClickListener.onItemClick(position);
        }
    }
}
