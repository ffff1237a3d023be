/*
 * Loads a list of ForecastData items from DzhApi.getForecast for the string passed to newInstance
 * and shows them in a ListView, one ForecastHolder row per item. The calls run in a fixed order:
 * newInstance stores the argument, onCreate reads it and builds the adapter, initView attaches the
 * adapter to the list, and onResume fetches data. The fetch runs on an io thread and its results
 * are delivered on the main thread. Tapping a row that has content passes that content to
 * PdfUtil.loadPdf, and a REFRESH bus event forces a reload that is bracketed by START and FINISH
 * posts.
 */
package com.fenneno.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.BaseFragment;
import com.android.frame.util.BusProvider;
import com.android.frame.util.Trace;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.events.RefreshEvent;
import com.fenneno.app.utils.PdfUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.DzhApi;
import service.dzh.model.DzhForecast;
import service.dzh.model.DzhForecast.Data.RepDataGeGuTouZiYanBaoOutPut.ForecastData;

public class ForecastFragment extends BaseFragment {

    private static final String TAG = ForecastFragment.class.getSimpleName();

    /**
     * Holds the request argument passed to getForecast, read from the "obj" argument in onCreate.
     */
    String obj;

    private TextView tvEmpty;
    ListView lv_list;
    ListAdapter<ForecastData> mAdapter;
    ProgressLayout progressLayout;

    /**
     * Use this factory rather than the bare constructor, because onCreate reads getArguments() and
     * would throw if no Bundle had been set.
     */
    public static ForecastFragment newInstance(String obj)
    {
        ForecastFragment fragment = new ForecastFragment();
        Bundle bundle = new Bundle();
        bundle.putString("obj", obj);
        fragment.setArguments(bundle);
        return fragment;
    }

    public class ForecastHolder extends ListAdapter.ViewHolderBase<ForecastData> {
        TextView tv_title;
        TextView tv_time;
        TextView tv_form;
        ImageView iv_pdf;

        public ForecastHolder() {
        }

        @Override
        public View createView(LayoutInflater layoutInflater) {
            // Looks up the row's views once when the row is created, so showData only writes
            // values into the stored fields.
            View convertView = layoutInflater.inflate(R.layout.item_spinner_0, null);
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_form = (TextView) convertView.findViewById(R.id.tv_user);
            iv_pdf = (ImageView) convertView.findViewById(R.id.tv_day);
            return convertView;
        }

        @Override
        public void showData(View convertView, int position, ForecastData itemData) {
            tv_title.setText(itemData.getYanBaoBiaoTi());
            tv_time.setText(itemData.getBaoGaoRiQi());
            tv_form.setText(itemData.getYanJiuJiGou());
            // The icon is hidden first, so it only becomes visible when this item's content is
            // non-empty. If the content is null, the call below throws, the exception is logged
            // and the icon stays hidden.
            iv_pdf.setVisibility(View.GONE);
            try {
                if (!itemData.getYanBaoNeiRong().isEmpty())
                    iv_pdf.setVisibility(View.VISIBLE);
            }catch (Exception e)
            {
                Trace.e(e);
            }
        }
    }

    public ForecastFragment()
    {
    }

    @Override
    public int getContainerViewId() {
        return com.fenneno.app.R.layout.fragment_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        obj = getArguments().getString("obj");
        // The adapter is built here, before initView runs, so it already exists when the ListView
        // is attached and when requestData checks its size.
        mAdapter = new ListAdapter<>(() -> new ForecastHolder());
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        tvEmpty = (TextView)view.findViewById(com.fenneno.app.R.id.tab_0);
        lv_list = (ListView)view.findViewById(com.fenneno.app.R.id.lv_list);
        lv_list.setAdapter(mAdapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row opens its report when it has content; a tap outside the data rows
                // forces a reload instead.
                if(position < mAdapter.getCount()){
                    // Both a null check and an empty check are made, so a row without content does
                    // nothing when tapped.
                    if(mAdapter.getDataList().get(position).getYanBaoNeiRong() != null
                            && !mAdapter.getDataList().get(position).getYanBaoNeiRong().isEmpty())
                    PdfUtil.loadPdf(getActivity(), mAdapter.getDataList().get(position).getYanBaoNeiRong());
                }else
                    requestData(true);
            }
        });
        progressLayout = (ProgressLayout) view.findViewById(com.fenneno.app.R.id.progressLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false means that returning to this screen only fetches when the adapter has no
        // rows yet, and rows already loaded are kept.
        requestData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        switch (event) {
            case REFRESH:
                // START is posted before the request, and both onCompleted and onError post
                // FINISH, so every forced reload that is sent is matched by an end signal.
                BusProvider.getInstance().post(RefreshEvent.START);
                requestData(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void requestData(boolean forceRefresh)
    {
        //使用缓存
        if(mAdapter.getDataList().size() == 0 || forceRefresh) {
            // The subscription runs again on every call that passes the size check. Nothing here
            // cancels an earlier request that is still in flight.
            DzhApi.getApi(getApplication()).getForecast(obj).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<DzhForecast.Data.RepDataGeGuTouZiYanBaoOutPut.ForecastData>>() {
                @Override
                public void onCompleted() {
                    BusProvider.getInstance().post(RefreshEvent.FINISH);
                    // The empty label depends on the adapter's current rows and not on the latest
                    // response. An empty response therefore leaves the old rows showing and hides
                    // the label.
                    if(mAdapter.getDataList().size() > 0)
                        tvEmpty.setVisibility(View.GONE);
                    else
                        tvEmpty.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Throwable e) {
                    BusProvider.getInstance().post(RefreshEvent.FINISH);
                    Trace.e(TAG, e.toString());
                    // Only the error text is shown here, and the adapter's existing rows are left
                    // untouched.
                    progressLayout.showErrorText("获取失败！");
                }

                @Override
                public void onNext(List<ForecastData> announcemtDatas) {
                    if(announcemtDatas != null)
                    for (ForecastData forecastData:announcemtDatas
                         ) {
                        try {
                        // Each item's date is rewritten in place from a 14-digit
                        // year-month-day-hour-minute-second string to a year/month/day string
                        // before it reaches the adapter. A value that fails to parse is printed to
                        // the log and kept unchanged. A null date makes parse throw a
                        // NullPointerException, which this catch does not handle.
                        forecastData.setBaoGaoRiQi(new SimpleDateFormat("yyyy/MM/dd").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(forecastData.getBaoGaoRiQi())));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // A null or empty list never replaces the current data, so a refresh can only
                    // swap in a non-empty result.
                    if(announcemtDatas != null && announcemtDatas.size() > 0){
                        mAdapter.setDataList(announcemtDatas);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
