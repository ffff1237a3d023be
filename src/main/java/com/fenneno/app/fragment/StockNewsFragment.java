/*
 * Lists news items for the stock identifier obj, fetched through DzhApi.getNews and drawn by
 * NewsHolder rows in a ListView. Each onResume asks for data, but the request is only sent when
 * the adapter is still empty or when a REFRESH event arrives on the bus. Each request posts
 * RefreshEvent.START, and FINISH on completion or error. Tapping a row whose Context is not empty
 * opens WebDataActivity with that item, the host StockActivity's name and obj. The running
 * subscription is cancelled in onDestroyView.
 */
package com.fenneno.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.BaseFragment;
import com.android.frame.util.BusProvider;
import com.android.frame.util.Trace;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.activity.StockActivity;
import com.fenneno.app.activity.WebDataActivity;
import com.fenneno.app.events.RefreshEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.DzhApi;
import service.dzh.model.DzhNewsInfo;

public class StockNewsFragment extends BaseFragment {

    private static final String TAG = NewsFragment.class.getSimpleName();

    ProgressLayout progressLayout;
    ListView lv_list;
    ListAdapter<DzhNewsInfo> mAdapter;
    String obj;
    private TextView tvEmpty;
    private Subscription mSubscription;

    public static StockNewsFragment newInstance(String obj) {

        StockNewsFragment fragment = new StockNewsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("obj", obj);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        obj = getArguments().getString("obj");
        // Built in onCreate rather than initView, so the loaded list survives view recreation and
        // a later onResume does not fetch again.
        mAdapter = new ListAdapter<DzhNewsInfo>(new ListAdapter.ViewHolderCreator<DzhNewsInfo>() {
            @Override
            public ListAdapter.ViewHolderBase<DzhNewsInfo> createViewHolder() {
                return new NewsHolder();
            }
        });
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_info;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The view with this id acts as the empty-list notice that onCompleted shows or hides.
        tvEmpty = (TextView) view.findViewById(R.id.tab_0);
        lv_list = (ListView) view.findViewById(R.id.lv_list);
        lv_list.setAdapter(mAdapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes the host is a StockActivity; any other host makes this cast throw.
                StockActivity stockActivity = (StockActivity) getActivity();
                // Rows with an empty Context do nothing when tapped.
                if (!mAdapter.getDataList().get(position).Context.isEmpty()) {
                    DzhNewsInfo newsData = mAdapter.getDataList().get(position);
                    WebDataActivity.start(getActivity(), newsData, stockActivity.name, obj);
                }
            }
        });
        progressLayout = (ProgressLayout) view.findViewById(R.id.progressLayout);
        // The spinner stays until onNext gets a non-null list; onError swaps it for an error text
        // instead.
        progressLayout.showProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        // With force false, this fetches only while the adapter is empty, so returning to the tab
        // reuses the earlier result.
        requestData(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops Rx callbacks from touching progressLayout and tvEmpty after their views
        // are gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Only REFRESH triggers a reload; the START and FINISH events this class posts itself also
        // reach this method while registered, and ignoring them keeps it from looping.
        switch (event) {
            case REFRESH:
                requestData(true);
                break;
        }
    }

    public void requestData(boolean force) {
        if (mAdapter.getDataList().size() == 0 || force) {
            BusProvider.getInstance().post(RefreshEvent.START);
            // The start index is 1-based: every request, including a forced reload, asks from 1.
            int start = 1;
            // Fetches up to 50 items from index 1 on an io thread and delivers results on the main
            // thread so the callbacks can update views.
            mSubscription = DzhApi.getApi(getApplication()).getNews(obj, start, 50).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<DzhNewsInfo>>() {
                @Override
                public void onCompleted() {
                    BusProvider.getInstance().post(RefreshEvent.FINISH);
                    // The notice depends on the adapter's final count, so an empty result with no
                    // earlier data shows it.
                    if (mAdapter.getDataList().size() <= 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        tvEmpty.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Rx calls either onCompleted or onError, not both, so FINISH is posted here
                    // as well to end any refresh indicator.
                    BusProvider.getInstance().post(RefreshEvent.FINISH);
                    Trace.e(TAG, e.toString());
                    progressLayout.showErrorText("获取失败！");
                }

                @Override
                public void onNext(List<DzhNewsInfo> dzhNewsInfos) {
                    if (dzhNewsInfos != null) {
                        if (mAdapter.getCount() == 0) {
                            mAdapter.getDataList().clear();
                        }
                        // A null list is skipped, leaving any earlier rows on screen.
                        mAdapter.setDataList(dzhNewsInfos);
                        mAdapter.notifyDataSetChanged();
                        progressLayout.showContent();
                    }
                }
            });
        }
    }

    /**
     * One holder per row: createView inflates the row and keeps its text views, then showData
     * fills them for each item.
     */
    public class NewsHolder extends ListAdapter.ViewHolderBase<DzhNewsInfo> {

        TextView tv_title;
        TextView tv_time;
        TextView tv_form;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_spinner_1, null);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_form = (TextView) view.findViewById(R.id.tv_user);
            return view;
        }

        @Override
        public void showData(View convertView, int position, DzhNewsInfo itemData) {
            tv_title.setText(itemData.Title);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String strDate = itemData.Date;
            try {
                // The stored Date is read as yyyyMMddHHmmss and shown as yyyy/MM/dd HH:mm; if
                // parsing fails, the raw string is shown unchanged.
                strDate = sdf.format(new SimpleDateFormat("yyyyMMddHHmmss").parse(strDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tv_time.setText(strDate);
            tv_form.setText(itemData.Source);
        }
    }
}
