/*
 * Generic list adapter whose rows are built and filled by holder objects from a supplied creator.
 * getView inflates a new row and stores its holder as the view's tag only when no recycled view is
 * passed; otherwise it reuses the holder kept in that tag. Either way it then hands the holder the
 * row view, position and item to display. updateSingleRow walks the visible positions and pushes
 * one row back through getView in place.
 */
package com.android.frame.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Stable;

@Stable
public class ListAdapter<T> extends BaseAdapter {

    /**
     * setDataList replaces this reference and may set it to null, which getCount and getItem then
     * treat as an empty list.
     */
    protected List<T> mItemDataList = new ArrayList<>();
    protected ViewHolderCreator<T> mViewHolderCreator;

    public ListAdapter(ViewHolderCreator<T> viewHolderCreator) {
        this.mViewHolderCreator = viewHolderCreator;

    }

    /**
     * Called only for rows that have no recycled view, so each holder stays bound to the one view
     * it created.
     */
    private ViewHolderBase<T> createViewHolder() {
        return mViewHolderCreator.createViewHolder();
    }

    public interface ViewHolderCreator<T> {
        public ViewHolderBase<T> createViewHolder();
    }

    public static abstract class ViewHolderBase<T> {
        public abstract View createView(LayoutInflater layoutInflater);

        public abstract void showData(View convertView, int position, T itemData);
    }

    public List<T> getDataList() {
        return mItemDataList;
    }

    public void setDataList(List<T> itemDataList) {
        this.mItemDataList = itemDataList;
    }

    @Override
    public int getCount() {
        return mItemDataList == null ? 0 : mItemDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mItemDataList == null ? null : mItemDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so the itemId given to updateSingleRow is compared
        // against positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderBase<T> viewHolder = null;
        T itemData = getItem(position);

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent
                    .getContext());

            viewHolder = createViewHolder();
            convertView = viewHolder.createView(layoutInflater);
            // Keeping the holder in the tag lets a later call with this recycled view skip
            // inflation and reuse it.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListAdapter.ViewHolderBase<T>) convertView.getTag();
        }

        // A recycled view with no holder tag gives null here and is returned without new data.
        if (viewHolder != null) {
            viewHolder.showData(convertView, position, itemData);
        }

        return convertView;
    }

    // Rebinds only the visible row whose item id matches, without refreshing the whole list.
    public void updateSingleRow(ListView listView, long itemId) {
        if (listView != null) {
            int start = listView.getFirstVisiblePosition();

            for (int i = start, j = listView.getLastVisiblePosition(); i <= j; i++)
                if (itemId == listView.getItemIdAtPosition(i)) {
                    // Child indexes count from the first visible row, so position 12 with first
                    // visible 10 is child 2.
                    View view = listView.getChildAt(i - start);
                    // Passing the existing child makes getView reuse its tagged holder and rebind
                    // in place; the returned view is the same one.
                    getView(i, view, listView);
                    break;
                }
        }
    }
}
