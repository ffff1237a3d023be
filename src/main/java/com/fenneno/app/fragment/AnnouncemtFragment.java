/*
 * Shows a paged list of announcement rows for the code passed in as "obj", fetched from DzhApi 50
 * rows at a time. onResume asks for data, but requestData only sends a request when the list is
 * empty or a refresh is forced. A REFRESH bus event restarts from row 1, and tapping the last row
 * appends the next page. Results arrive on the main thread and are added to the adapter's list,
 * replacing it when the page starts at 1. RefreshEvent.START and FINISH are posted around a
 * pull-to-refresh so the refresh indicator can follow the request.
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
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.DzhApi;
import service.dzh.model.DzhAnnouncemtInfo;

public class AnnouncemtFragment extends BaseFragment {
    private static final String TAG = AnnouncemtFragment.class.getSimpleName();
    TextView tvEmpty;
    ListView lv_list;
    /**
     * Code read from the "obj" argument in onCreate and sent unchanged with every getAnnouncemt
     * request.
     */
    String obj;
    ListAdapter<DzhAnnouncemtInfo> mAdapter;
    int requestIndex;
    ProgressLayout progressLayout;
    /**
     * Set by a pull-to-refresh so the next request starts at row 1; requestData clears it as soon
     * as start has been computed.
     */
    boolean reload;
    /**
     * Holds only the latest request's subscription, because each requestData call overwrites it.
     */
    Subscription subscription;

    /**
     * Stores obj in the arguments bundle, which Android keeps when it recreates the fragment;
     * onCreate reads it back from there.
     */
    public static AnnouncemtFragment newInstance(String obj) {
        AnnouncemtFragment fragment = new AnnouncemtFragment();

        Bundle bundle = new Bundle();
        bundle.putString("obj", obj);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        obj = getArguments().getString("obj");
        // The factory lambda lets the adapter create a new AnnouncemtHolder for each row view it
        // builds.
        mAdapter = new ListAdapter<>(() -> new AnnouncemtHolder());
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The view with id tab_0 serves as the empty-list message, shown when a request completes
        // and no rows are loaded.
        tvEmpty = (TextView) view.findViewById(R.id.tab_0);

        lv_list = (ListView) view.findViewById(R.id.lv_list);
        lv_list.setAdapter(mAdapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row except the last opens its document, and tapping the last row loads the
                // next page instead. For example, with 50 rows loaded, positions 0 to 48 open
                // documents and position 49 requests rows 51 to 100.
                if (position < mAdapter.getCount() - 1) {
                    // Rows with empty Context have no document, so a tap on them does nothing;
                    // showData hides their PDF icon on the same test.
                    if (!mAdapter.getDataList().get(position).Context.isEmpty()) {
                        PdfUtil.loadPdf(getActivity(), mAdapter.getDataList().get(position).Context);
                    }
                } else {
                    requestData(true);
                }
            }
        });

        progressLayout = (ProgressLayout) view.findViewById(R.id.progressLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but with isRefresh false requestData does nothing once rows are
        // loaded, so coming back to the fragment does not fetch the list again.
        requestData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        switch (event){
            case REFRESH:
                BusProvider.getInstance().post(RefreshEvent.START);
                reload = true;
                requestData(true);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops a late result from running its callbacks against the widgets of a view
        // that is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    public void requestData(boolean isRefresh) {
        // Without isRefresh, a request is sent only while the list is empty.
        if (mAdapter.getDataList().size() == 0 ||isRefresh) {
            // start is one-based and follows the rows already shown. With 50 rows loaded, the next
            // page starts at 51 and asks for 50 more.
            // A pull-to-refresh starts again at 1.
            final int start = reload ? 1 : mAdapter.getCount() + 1;
            reload = false;
            int count = 50;
            // The request runs on the io scheduler and its callbacks on the main thread, which the
            // adapter and view updates inside them require.
            subscription = DzhApi.getApi(getApplication()).getAnnouncemt(obj, start, count)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<DzhAnnouncemtInfo>>() {
                        @Override
                        public void onCompleted() {
                            // FINISH is posted on both completion and error, so a waiting refresh
                            // indicator ends either way.
                            BusProvider.getInstance().post(RefreshEvent.FINISH);
                            // Visibility follows the whole list, not this page. A later page that
                            // returns nothing keeps the earlier rows and leaves the empty text
                            // hidden.
                            if (mAdapter.getDataList().size() <= 0) {
                                tvEmpty.setVisibility(View.VISIBLE);
                            } else {
                                tvEmpty.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            BusProvider.getInstance().post(RefreshEvent.FINISH);
                            Trace.e(TAG, e.toString());
                            progressLayout.showErrorText("获取失败！");
                        }

                        @Override
                        public void onNext(List<DzhAnnouncemtInfo> dzhAnnouncemtInfos) {
                            // A null or empty page leaves the list untouched, so a refresh that
                            // returns nothing keeps the old rows.
                            if (dzhAnnouncemtInfos != null && !dzhAnnouncemtInfos.isEmpty()) {
                                // A page starting at 1 is a first load or a refresh. Clearing
                                // first makes a refresh replace the list instead of adding
                                // duplicates.
                                if (start == 1) {
                                    mAdapter.getDataList().clear();
                                }
                                mAdapter.getDataList().addAll(dzhAnnouncemtInfos);
                                mAdapter.notifyDataSetChanged();

                                requestIndex++;
                            }
                        }
                    });
        }
    }

    /**
     * createView inflates item_share once per row view and caches its four children; showData then
     * fills them for each position. The image is bound to id tv_day and tv_form to id tv_user.
     */
    public class AnnouncemtHolder extends ListAdapter.ViewHolderBase<DzhAnnouncemtInfo> {
        TextView tv_title;
        TextView tv_time;
        TextView tv_form;
        ImageView iv_pdf;

        @Override
        public View createView(LayoutInflater inflater) {
            View view=inflater.inflate(R.layout.item_share,null);
            tv_title= (TextView) view.findViewById(R.id.tv_title);
            tv_time= (TextView) view.findViewById(R.id.tv_time);
            tv_form= (TextView) view.findViewById(R.id.tv_user);
            iv_pdf= (ImageView) view.findViewById(R.id.tv_day);
            return view;
        }

        @Override
        public void showData(View convertView, int position, DzhAnnouncemtInfo itemData) {
            tv_title.setText(itemData.Title);
            try {
                // The fourteen-digit yyyyMMddHHmmss stamp is reformatted to yyyy/MM/dd HH:mm,
                // which drops the seconds. If parsing fails, the trace is printed and tv_time is
                // left unchanged.
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm");
                SimpleDateFormat sdf2=new SimpleDateFormat("yyyyMMddHHmmss");
                String Date=sdf.format(sdf2.parse(itemData.Date));
                tv_time.setText(Date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tv_form.setText("查看全文");

            // The icon is shown only when Context has text, the same test the click handler uses
            // before opening the document.
            if (itemData.Context.isEmpty()){
                iv_pdf.setVisibility(View.GONE);
            }else {
                iv_pdf.setVisibility(View.VISIBLE);
            }

        }
    }
}
