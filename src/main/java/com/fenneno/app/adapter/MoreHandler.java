package com.fenneno.app.adapter;

/**
 * Load-more controller of a list: it calls OnLoadMoreListener.onLoadMore when the list reaches its
 * end, and stays quiet until setLoading(false) says the data has arrived.
 */
public interface MoreHandler {

    void checkLoadMore();

    void setLoading(boolean isLoading);

    void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener);

    interface OnLoadMoreListener {
        void onLoadMore();
    }
}
