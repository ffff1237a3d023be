package com.fenneno.app.adapter;

import android.widget.BaseAdapter;

import com.fenneno.app.bean.SearchInfo;

import java.util.List;

/**
 * Pairs a MoreHandler with a list adapter: refresh asks for the first page, each load-more the
 * next one. searchInfo carries the page number (from 1) to doRequest.
 */
public abstract class MoreAdapter<T> implements MoreHandler.OnLoadMoreListener {

    private final MoreHandler mHandler;
    private final BaseAdapter mAdapter;
    private final SearchInfo searchInfo = new SearchInfo();

    public MoreAdapter(MoreHandler handler, BaseAdapter adapter) {
        this.mHandler = handler;
        this.mAdapter = adapter;
        handler.setOnLoadMoreListener(this);
    }

    /**
     * Fetches the page searchInfo names.
     */
    public abstract void doRequest(SearchInfo searchInfo);

    public abstract List<T> getDatalist();

    public void refresh() {
        searchInfo.setPageNum(1);
        doRequest(searchInfo);
        mHandler.setLoading(false);
    }

    /**
     * The handler stays loading until doRequest's reply calls setLoading(false).
     */
    @Override
    public void onLoadMore() {
        searchInfo.setPageNum(searchInfo.getPageNum() + 1);
        doRequest(searchInfo);
    }
}
