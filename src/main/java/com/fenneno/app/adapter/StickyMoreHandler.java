/*
 * Calls a load-more listener when the user drags a sticky-header list upward while the adapter's
 * last row is visible. The constructors install the adapter and register this object as both the
 * scroll and the touch listener. onTouch records how far the finger has moved, and both touch
 * release and scroll-state changes call checkLoadMore. checkLoadMore calls setLoading(true) before
 * the listener's onLoadMore, so the caller must call setLoading(false) once data arrives, or no
 * further load can start. A main-looper Handler clears the recorded touch positions one second
 * after loading ends.
 */
package com.fenneno.app.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.android.frame.util.Args;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 该MoreHandler 支持
 * {@link com.fenneno.app.adapter.MoreHandler.OnLoadMoreListener}
 * 接口回调,工作流程为:
 * ---->滚动底部--->回调接口--->获取数据--->调用setLoading(false)***！
 *
 * 对带header的listview适用，要求为StickyListHeadersAdapter
 */
public class StickyMoreHandler implements MoreHandler, AbsListView.OnScrollListener,View.OnTouchListener {

    /** 正在加载数据中 */
    static final int MSG_LOADING = 240;

    /** 数据加载完毕重新设置标签 */
    static final int MSG_LOAD_FINISH = MSG_LOADING + 1;


    /**
     * The list being watched; its adapter count and last visible position decide whether the
     * bottom has been reached.
     */
    private final StickyListHeadersListView mView;

    /**
     * While true, checkLoadMore does nothing, so repeated release or scroll events during one
     * fetch fire onLoadMore only once.
     */
    private boolean isLoading = false;

    protected OnLoadMoreListener mListener;

    /**
     * Minimum upward drag in pixels, taken from ViewConfiguration's scaled touch slop, before a
     * move counts as scrolling up.
     */
    private int mTouchSlop;

    /**
     * Raw screen Y of the finger at ACTION_DOWN; each move is compared against it.
     */
    private int downY;

    private int lastY;



    /**
     * No listener is set here, so checkLoadMore does nothing until setOnLoadMoreListener supplies
     * one.
     */
    public StickyMoreHandler(StickyListHeadersListView view, StickyListHeadersAdapter mAdapter) {
        Args.notNull(view);

        mView = view;

        mView.setAdapter(mAdapter);

        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        viewBottom = mView.getBottom();
        mView.setOnScrollListener(this);

        mView.setOnTouchListener(this);
    }

    /**
     * Same setup as the other constructor, but the listener is required to be non-null.
     */
    public StickyMoreHandler(StickyListHeadersListView view, StickyListHeadersAdapter mAdapter, OnLoadMoreListener mListener) {
        Args.notNull(view);
        Args.notNull(mListener);

        this.mListener = mListener;
        this.mView = view;

        mView.setAdapter(mAdapter);

        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        viewBottom = mView.getBottom();
        mView.setOnScrollListener(this);

        mView.setOnTouchListener(this);


    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Runs the same check as touch release; it can succeed only while isSrollUp is still set,
        // that is, before ACTION_UP clears it.
        checkLoadMore();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * True once the current drag has moved up by at least mTouchSlop; cleared on every down and
     * up.
     */
    boolean isSrollUp = false;
    int viewBottom = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts as not scrolling up, so state from a previous gesture
                // cannot carry over.
                isSrollUp = false;
                downY = (int) event.getRawY();
                lastY = downY;
                initialY = downY;
                break;
            case MotionEvent.ACTION_UP:
                // The check must come before the reset, because the reset clears isSrollUp and
                // canLoadMore would then always be false.
                checkLoadMore();
                isSrollUp = false;
                downY = 0;
                lastY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = (int) event.getRawY();
                // Positive when the finger moved up. For example, downY 800 and lastY 760 with a
                // slop of 24 give 40 ≥ 24, so the drag counts as upward; moving back down within
                // the slop clears it again.
                isSrollUp = (downY - lastY) >= mTouchSlop;
                break;
        }


        // Returning false leaves the event to the list, so normal scrolling still happens.
        return false;
    }

    @Override
    public void checkLoadMore() {
        // setLoading(true) runs before onLoadMore, so a callback that finishes synchronously and
        // calls setLoading(false) is not overwritten afterwards.
        if (canLoadMore() && mListener != null) {
            setLoading(true);
            mListener.onLoadMore();
        }
    }


    /**
     * True when the last visible position equals the last adapter index, for example a count of 20
     * with position 19 visible.
     */
    private boolean isBottom() {
        return (mView.getAdapter() != null) &&
                (mView.getLastVisiblePosition() == (mView.getAdapter().getCount() - 1));
    }


    private boolean canLoadMore() {
        return !isLoading && isBottom() && isSrollUp;
    }

    @Override
    public void setLoading(boolean isLoading) {

        // Clearing both pending messages leaves only the latest call's message queued;
        // setLoading(true) within a second of setLoading(false) cancels the pending reset.
        mHandler.removeMessages(MSG_LOADING);
        mHandler.removeMessages(MSG_LOAD_FINISH);

        this.isLoading = isLoading;
        // When loading ends, MSG_LOAD_FINISH clears the touch positions one second later;
        // handleMessage has no case for MSG_LOADING.
        if (isLoading)
            mHandler.sendEmptyMessage(MSG_LOADING);
        else
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_FINISH, 1000);
    }

    private int initialY;

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mListener = onLoadMoreListener;
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread calls
     * setLoading.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_FINISH:
                    downY = 0;
                    lastY = 0;
                    break;
            }
        }
    };
}
