// Stand-in for FlexibleAdapter's eu.davidea.flexibleadapter.items.AbstractFlexibleItem (the served 5.1.0 is AndroidX-only).
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * An item of a FlexibleAdapter: it creates its own view holder and binds itself to it. Only
 * draggable items can be moved by drag.
 */
public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> {

    private boolean mDraggable = false;

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public abstract VH createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    public abstract void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);
}
