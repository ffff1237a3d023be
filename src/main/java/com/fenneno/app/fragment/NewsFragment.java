/*
 * Shows a news list for the tab picked in a TabLayout and pages backwards through time in two-day
 * windows. onCreate builds the types array; initView wires the adapter, the load-more adapter,
 * pull-to-refresh and tab selection. Every load goes through moreAdapter.refresh() into doRequest,
 * which reads the shared fields position and etime. The results fill NewsAdapter's list on the
 * main thread. initView must run after onCreate, because doRequest indexes types.
 */
package com.fenneno.app.fragment;

import android.os.Bundle;
import android.support.design.widget.TabItem;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.android.frame.base.ToolbarFragment;
import com.android.frame.util.Trace;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.activity.WebDataActivity;
import com.fenneno.app.adapter.MoreAdapter;
import com.fenneno.app.adapter.MoreHandler;
import com.fenneno.app.adapter.NewsAdapter;
import com.fenneno.app.adapter.StickyMoreHandler;
import com.fenneno.app.bean.NewsBean;
import com.fenneno.app.bean.SearchInfo;
import com.fenneno.app.net.AppConfig;
import com.fenneno.app.net.StockApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NewsFragment extends ToolbarFragment {
    public static final String TAG = NewsFragment.class.getSimpleName();
    private StickyListHeadersListView listView;
    MoreAdapter<NewsBean> moreAdapter;
    NewsAdapter mAdapter;
    ProgressLayout progressLayout;
    PtrClassicFrameLayout mPtrFrame;
    AppConfig.Api apiConfig;
    private TabLayout tabs;
    private TabItem tabDp;
    private TabItem tabBk;
    private TabItem tabGg;
    private TabItem tabYw;
    private TabItem tabKx;

    @Override
    public int getContainerViewId() {
        return R.layout.om_fragment_news;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiConfig = StockApi.getApi(getApplication()).getApiConfig();
        // Index order must match tab positions, because doRequest reads types[position]. Position
        // 0 maps to news_kx, which the adapter renders with type 1 and whose rows are not
        // clickable.
        types = new String[]{apiConfig.news_kx, apiConfig.news_dp, apiConfig.news_bk, apiConfig.news_gg, apiConfig.news_yw};

    }

    String[] types;
    @Override
    public void initView(View convertView, Bundle savedInstanceState) {
        setTitle("资讯");
        position=0;
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabDp = (TabItem) findViewById(R.id.tab_dp);
        tabBk = (TabItem) findViewById(R.id.tab_bk);
        tabGg = (TabItem) findViewById(R.id.tab_gg);
        tabYw = (TabItem) findViewById(R.id.tab_yw);
        tabKx = (TabItem) findViewById(R.id.tab_kx);

        listView = (StickyListHeadersListView) findViewById(R.id.list_view);

        mAdapter = new NewsAdapter(getActivity());
        // position is 0 here, so the first tab starts with adapter type 1.
        mAdapter.setType(position == 0 ? 1 : 0);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The title comes from the current tab. Only tabs other than the first open
            // WebDataActivity with the clicked bean.
            String title = tabs.getTabAt(position).getText().toString();
            if (position != 0) {
                WebDataActivity.start(getActivity(), title, mAdapter.getDataList().get(i));
            }
        });

        // Load-more is driven by scrolling the sticky list and gated by moreHandler's loading
        // flag, which every request path resets.
        final MoreHandler moreHandler = new StickyMoreHandler(listView, mAdapter);
        moreAdapter = new MoreAdapter<NewsBean>(moreHandler, mAdapter) {

            @Override
            public void doRequest(SearchInfo searchInfo) {
                String type = types[position];

                // sdate is taken before etime is shifted and edate after it. With etime = T, sdate
                // = T and edate = T − 172,800,000 ms, so the next page starts where this one
                // ended. The product fits in int, so it does not overflow.
                String sdate = NewsAdapter.DATE_FORMAT.format(etime);

                // request a two-day window ending at etime
                etime -= 24 * 60 * 60 * 1000 * 2;

                String edate = NewsAdapter.DATE_FORMAT.format(etime);

                // Captured before the async call so the result handler knows whether to clear the
                // list.
                final boolean first = searchInfo.getPageNum() == 1;

                // Stored so a tab switch can cancel it. The network work runs on the io scheduler
                // and the results are delivered on the main thread.
                newsSubscription = StockApi.delegateApi(getApplication()).news(type, sdate, edate).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(o -> {
                    // The first page replaces the list, each later one is appended; all map groups
                    // are flattened in the map's iteration order.
                    if (first) {
                        mAdapter.getDataList().clear();
                    }
                    for (Map.Entry<String, List<NewsBean>> item : o.entrySet()) {
                        mAdapter.getDataList().addAll(item.getValue());
                    }
                    mAdapter.notifyDataSetChanged();
                },
                        e -> {
                            // On failure the list keeps whatever it already held.
                            Trace.e(e);
                            progressLayout.showContent();
                            mPtrFrame.refreshComplete();
                            moreHandler.setLoading(false);
                        }, () -> {
                            // The progress view, pull-to-refresh indicator and load-more are
                            // reset on completion and on error.
                            progressLayout.showContent();
                            mPtrFrame.refreshComplete();
                            moreHandler.setLoading(false);
                            mAdapter.notifyDataSetChanged();
                        });
            }

            @Override
            public List<NewsBean> getDatalist() {
                return null;
            }
        };
        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Rewinding etime to now makes a pull-to-refresh restart from the present instead
                // of continuing back in time.
                etime = System.currentTimeMillis();
                moreAdapter.refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                position = tab.getPosition();
                // Cancels any request still in flight, so a late result from the previous tab
                // cannot be appended to the new tab's list.
                if (newsSubscription != null) {
                    newsSubscription.unsubscribe();
                }
                etime = System.currentTimeMillis();
                mAdapter.setType(position == 0 ? 1 : 0);
                mAdapter.getDataList().clear();
                mAdapter.notifyDataSetChanged();
                progressLayout.showProgress();
                moreAdapter.refresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        progressLayout.showProgress();
        // The first load is posted 200 ms later, after the progress view is shown.
        mPtrFrame.postDelayed(() -> moreAdapter.refresh(), 200);
    }

    /**
     * Selected tab index, shared by doRequest, the click listener and the adapter type.
     */
    int position = 0;

    Subscription newsSubscription;

    /**
     * Upper end, in epoch milliseconds, of the next window to request. doRequest moves it back by
     * two days on each call.
     */
    long etime = System.currentTimeMillis();

    @Override
    public View findViewById(int id) {
        // Uses getView(), so it is valid only once the fragment's view exists, as in initView.
        return getView().findViewById(id);
    }


}
