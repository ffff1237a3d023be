package com.fenneno.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenneno.app.R;
import com.fenneno.app.bean.NewsBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * News rows under a sticky header per day. Type 0 shows each item's title, type 1 (flash news)
 * its content.
 */
public class NewsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Day format of the news request window, e.g. 20240412.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    final Context ctx;

    final List<NewsBean> dataList = new ArrayList<>();

    int type = 0;

    public NewsAdapter(Context ctx) {
        this.ctx = ctx;
    }

    public List<NewsBean> getDataList() {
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
    public NewsBean getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.item_stock_news, null);
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tvForm = (TextView) convertView.findViewById(R.id.tv_form);

        NewsBean info = getItem(i);
        if (type == 1) {
            tvTitle.setText(Html.fromHtml(info.content));
        } else {
            tvTitle.setText(info.title);
        }
        tvTime.setText(info.hour);
        tvForm.setText(info.source);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new TextView(ctx);
            // Opaque, so the sticky header hides the rows scrolling under it.
            convertView.setBackgroundColor(ctx.getResources().getColor(R.color.divider_light));
            convertView.setPadding(16, 8, 16, 8);
        }
        ((TextView) convertView).setText(getItem(position).day);
        return convertView;
    }

    /**
     * Items of one day share a header; they must sit next to each other in dataList.
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).day.hashCode();
    }
}
