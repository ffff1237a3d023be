// Stand-in for FlexibleAdapter's eu.davidea.flexibleadapter.FlexibleAdapter (the served 5.1.0 is AndroidX-only).
package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/**
 * A RecyclerView adapter over a list of items that create and bind their own view holders.
 * Items can be added, removed and moved; draggable items can be dragged up and down, by their
 * drag handle or by a long press as enabled, and each step of a drag moves the item and tells the
 * item move listener.
 */
public class FlexibleAdapter<T extends AbstractFlexibleItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int MODE_IDLE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    public interface OnItemClickListener {
        /** @return true when the click was handled */
        boolean onItemClick(int position);
    }

    public interface OnItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);

        /** The drag state of viewHolder changed (ItemTouchHelper.ACTION_STATE_*). */
        void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState);
    }

    public OnItemClickListener mItemClickListener;
    public OnItemMoveListener mItemMoveListener;

    private final List<T> mItems;
    private final List<Class<?>> mViewTypes = new ArrayList<>();
    private boolean mHandleDragEnabled = false;
    private boolean mLongPressDragEnabled = false;
    private int mMode = MODE_IDLE;
    private ItemTouchHelper mItemTouchHelper;

    public FlexibleAdapter(List<T> items) {
        mItems = items == null ? new ArrayList<T>() : items;
    }

    /** Takes listener as each listener interface it implements. */
    public FlexibleAdapter<T> initializeListeners(Object listener) {
        if (listener instanceof OnItemClickListener) {
            mItemClickListener = (OnItemClickListener) listener;
        }
        if (listener instanceof OnItemMoveListener) {
            mItemMoveListener = (OnItemMoveListener) listener;
        }
        return this;
    }

    public void setHandleDragEnabled(boolean enabled) {
        mHandleDragEnabled = enabled;
    }

    public boolean isHandleDragEnabled() {
        return mHandleDragEnabled;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        mLongPressDragEnabled = enabled;
    }

    /** Selection mode, MODE_IDLE, MODE_SINGLE or MODE_MULTI; kept for the caller. */
    public void setMode(int mode) {
        mMode = mode;
    }

    /** The item at position, or null outside the list. */
    public T getItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /** Inserts item at position (at the end when past it). */
    public boolean addItem(int position, T item) {
        position = Math.max(0, Math.min(position, mItems.size()));
        mItems.add(position, item);
        notifyItemInserted(position);
        return true;
    }

    public void removeItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    /** Moves the item at fromPosition so that it ends up at toPosition. */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        mItems.add(toPosition, mItems.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    /** Starts dragging the item of viewHolder. */
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        if (mItemTouchHelper != null) {
            mItemTouchHelper.startDrag(viewHolder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> type = mItems.get(position).getClass();
        if (!mViewTypes.contains(type)) {
            mViewTypes.add(type);
        }
        return mViewTypes.indexOf(type);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Class<?> type = mViewTypes.get(viewType);
        for (T item : mItems) {
            if (item.getClass() == type) {
                return item.createViewHolder(this, LayoutInflater.from(parent.getContext()), parent);
            }
        }
        throw new IllegalStateException("No item for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        mItems.get(position).bindViewHolder(this, holder, position, payloads);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (mItemTouchHelper == null) {
            mItemTouchHelper = new ItemTouchHelper(new DragCallback());
        }
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            T item = getItem(viewHolder.getAdapterPosition());
            int dragFlags = item != null && item.isDraggable() ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return mLongPressDragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            moveItem(from, to);
            if (mItemMoveListener != null) {
                mItemMoveListener.onItemMove(from, to);
            }
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (mItemMoveListener != null) {
                mItemMoveListener.onActionStateChanged(viewHolder, actionState);
            }
        }
    }
}
