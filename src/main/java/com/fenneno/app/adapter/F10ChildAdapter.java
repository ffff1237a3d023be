package com.fenneno.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Rows of an F10 financial table, one cell per column, under a sticky header holding the row's
 * section title. type says which table it is: 1 main indicators, 2 the other statements, 3
 * business analysis.
 */
public class F10ChildAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    final Context ctx;

    final List<F10ChildInfo> dataList = new ArrayList<>();

    int type = 0;

    public F10ChildAdapter(Context ctx) {
        this.ctx = ctx;
    }

    public List<F10ChildInfo> getDataList() {
        return dataList;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public F10ChildInfo getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(ctx);
            row.setOrientation(LinearLayout.HORIZONTAL);
        }
        List<String> item = getItem(i).item;
        // One TextView per cell; a recycled row keeps its views and drops or adds the difference.
        while (row.getChildCount() > item.size()) {
            row.removeViewAt(row.getChildCount() - 1);
        }
        while (row.getChildCount() < item.size()) {
            row.addView(new TextView(ctx), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        for (int c = 0; c < item.size(); c++) {
            ((TextView) row.getChildAt(c)).setText(item.get(c));
        }
        return row;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new TextView(ctx);
        }
        ((TextView) convertView).setText(String.valueOf(getItem(position).title));
        return convertView;
    }

    /**
     * Rows of one section share a header; they must sit next to each other in dataList.
     */
    @Override
    public long getHeaderId(int position) {
        return String.valueOf(getItem(position).title).hashCode();
    }

    /**
     * One table row: its cells and the title of the section it belongs to.
     */
    public static class F10ChildInfo {
        public Object title;
        public List<String> item;

        public F10ChildInfo(Object title, List<String> item) {
            this.title = title;
            this.item = item;
        }
    }
}
