/*
 * Shows a stock search screen with hot-search and history chips and a result list that can add
 * stocks to or remove them from the user's stock list. Each text change records inputTime and
 * posts inputRunnable, which waits until INTERVAL ms pass with no typing and then calls doSearch
 * and searchStock to fill mAdapter. Picking a result or a chip goes through updateSearch, which
 * moves it to the front of the stored history, redraws the history chips, reports the pick to the
 * server and then opens StockActivity. setUserStockSelect and the row click handlers share the
 * adapter's data list through each item's selected flag.
 */
package com.fenneno.app.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.util.Trace;
import com.android.frame.util.ViewUtil;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.Store;
import com.fenneno.app.bean.SearchInfo;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.app.widget.FlowLayout;
import com.fenneno.module.stock.StockActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.model.QidHelper;
import service.dzh.model.Stock;

public class SearchActivity extends AbsActivity {
    static final String TAG = SearchActivity.class.getSimpleName();
    private static final String QID = TAG;
    /**
     * Quiet period in milliseconds that typing must pause for before a search request is sent.
     */
    private static final int INTERVAL = 300;
    private LinearLayout llSearch;
    private EditText editSearch;
    private TextView btnCancel;
    private ImageView btnClear;

    private ProgressLayout progressLayout;
    private FlowLayout hotSearch;
    private FlowLayout historySearch;
    ListAdapter<SearchInfo> mAdapter;
    private ListView mListView;
    QidHelper qidHelper = new QidHelper(TAG);
    long curQid;
    /**
     * Time of the most recent text change; afterTextChanged writes it and inputRunnable reads it
     * to measure the pause.
     */
    long inputTime;
    /**
     * Copied from the "type" extra in onCreate; doSearch searches stocks for any value except 1,
     * which runs no search.
     */
    int mode = 0;

    /**
     * Puts mode under the "type" key, which onCreate reads back with 0 as the default.
     */
    public static void start(Context context, int mode) {
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity.class);
        intent.putExtra("type", mode);
        context.startActivity(intent);
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_progress;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.om_activity_search);
        mode = getIntent().getIntExtra("type", 0);

        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        editSearch = (EditText) findViewById(R.id.editSearch);
        btnClear = (ImageView) findViewById(R.id.btn_clear);
        btnCancel = (TextView) findViewById(R.id.btn_cancel);

        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        hotSearch = (FlowLayout) findViewById(R.id.hot_search);
        historySearch = (FlowLayout) findViewById(R.id.history_search);

        mListView = (ListView) findViewById(R.id.list);
        // History chips are built from the stored search list and show the code next to the name;
        // the list is copied because review takes a LinkedList.
        review(historySearch, new LinkedList<>(Store.getStore().stockSearch(this)));
        setStatusColor(GRAY);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());
        // Emptying the text also fires afterTextChanged, but doSearch returns on an empty key, so
        // the list stays hidden after this.
        findViewById(R.id.btn_clear).setOnClickListener(v -> {
            editSearch.setText("");
            mListView.setVisibility(View.GONE);
            progressLayout.showContent();
        });
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override//输入文本变化之前调用此方法
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override//输入文本变化时调用此方法
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override//输入文本变化之后调用此方法
            public void afterTextChanged(Editable s) {
                // Every change restamps the time and queues the runnable, so a search fires only
                // once the user has stopped typing for INTERVAL ms.
                inputTime = System.currentTimeMillis();
                editSearch.post(inputRunnable);
            }
        });

        mAdapter = new ListAdapter<SearchInfo>(() -> new SearchHolder());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchInfo info = mAdapter.getDataList().get(position);
                updateSearch(info);
                StockActivity.start(SearchActivity.this, info.name, info.symbol);
            }
        });
        // Hot searches are loaded once per screen: the request runs on the io scheduler and its
        // result is handled on the main thread. The chips show names only, and a failed request is
        // only logged.
        StockApi.defaultService(getAppContext()).getHotSearch()
                .doOnError(ApiErrorHandler.DEFAULT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listOmResp -> {
                    if (listOmResp.isOk()) {
                        LinkedList<SearchInfo> analyseSearchInfos = new LinkedList<>(listOmResp.getData());
                        review(hotSearch, analyseSearchInfos, false);
                    }
                }, throwable -> {
                    Trace.e(throwable);
                });
    }

    /**
     * Clears the layout and adds one tag view per entry in list order, each with 5dp margins. With
     * showSymbol set, the label becomes name plus the unprefixed code in brackets. Tapping a chip
     * records it in history and opens the stock page, the same as tapping a result row.
     */
    void review(FlowLayout flowLayout, LinkedList<SearchInfo> searchInfos, boolean showSymbol) {
        flowLayout.removeAllViews();
        for (int i = 0; i < searchInfos.size(); i++) {
            final SearchInfo info = searchInfos.get(i);
            TextView view = (TextView) View.inflate(this, R.layout.item_tag_search, null);
            if (showSymbol) {
                view.setText(info.name + "(" + StockUtil.noPrefixCode(info.symbol) + ")");
            } else {
                view.setText(info.name);
            }
            view.setOnClickListener(v -> {
                updateSearch(info);
                StockActivity.start(getContext(), info.name, info.symbol);
            });
            flowLayout.setGravity(Gravity.LEFT);
            // Each chip wraps its content and gets a 5dp margin on all sides.
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = ViewUtil.dpToPx(this, 5);
            lp.setMargins(margin, margin, margin, margin);
            flowLayout.addView(view, lp);
        }
    }

    void review(FlowLayout flowLayout, LinkedList<SearchInfo> searchInfos) {
        review(flowLayout, searchInfos, true);
    }

    /**
     * Moves the chosen stock to the head of the history. Removing it first means a stock picked
     * twice appears once, provided SearchInfo equality matches it. For example, with history [A,
     * B, C], picking B gives [B, A, C]. The list is then handed to Store, and whatever Store
     * returns is redrawn as the history chips.
     */
    void updateSearch(SearchInfo info) {
        LinkedList<SearchInfo> searchInfos = new LinkedList<>(Store.getStore().stockSearch(this));
        searchInfos.remove(info);
        searchInfos.addFirst(info);
        LinkedList<SearchInfo> searchInfos1 = new LinkedList<>(Store.getStore().stockSearch(this, searchInfos));
        review(historySearch, searchInfos1);
        // Reports the pick to the server. A successful reply triggers no UI change, and a failure
        // is only logged.
        StockApi.defaultService(getAppContext()).saveHotSearch(info.symbol, info.name)
                .doOnError(ApiErrorHandler.DEFAULT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listOmResp -> {
                    if (listOmResp.isOk()) {

                    }
                }, throwable -> {
                    Trace.e(throwable);
                });
    }

    /**
     * Null or empty input sends no request. On success the list contents are replaced and shown.
     * On failure the progress layout shows a no-data message in place of the list.
     */
    public void searchStock(String input) {
        if (input == null || input.isEmpty())
            return;
        StockApi.apiService(getAppContext()).search(input)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(listOmResp -> {
                    if (listOmResp.isOk()) {
                        mAdapter.getDataList().clear();
                        mAdapter.setDataList(listOmResp.getData());
                        // Must run after the new data is set and before notifyDataSetChanged, so
                        // the rows are drawn with the right add or remove icon.
                        setUserStockSelect();
                        mAdapter.notifyDataSetChanged();
                        progressLayout.showContent();
                        mListView.setVisibility(View.VISIBLE);
                    }
                }, throwable -> {
                    progressLayout.showErrorText("没有查询到任何数据！", 1);
                }, () -> {

                });
    }


    /**
     * Row holder for the result list: createView inflates the row and keeps its child views, and
     * showData binds one SearchInfo to them each time the row is shown.
     */
    public class SearchHolder extends ListAdapter.ViewHolderBase<SearchInfo> {
        TextView tv_name;
        TextView tv_code;
        TextView tv_join;
        ImageView iv_add;
        RelativeLayout rl_rect;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View view = layoutInflater.inflate(R.layout.om_item_search_stock, null);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_code = (TextView) view.findViewById(R.id.tv_code);
            tv_join = (TextView) view.findViewById(R.id.tv_join);
            iv_add = (ImageView) view.findViewById(R.id.iv_add);
            return view;
        }

        @Override
        public void showData(View view, int position, final SearchInfo itemData) {
            tv_name.setText(itemData.name);
            StockUtil.setCodeText(tv_code, itemData.symbol);
            // A selected item is already in the user's stock list, so it shows the remove icon and
            // the extra label; otherwise it shows the add icon and the label is hidden.
            if (itemData.isSelected()) {
                iv_add.setImageResource(R.drawable.oh_search_del);
                tv_join.setVisibility(View.VISIBLE);
            } else {
                iv_add.setImageResource(R.drawable.oh_search_add);
                tv_join.setVisibility(View.GONE);
            }
            // One listener serves both the label and the icon. It sends a delete or an add request
            // for this single stock depending on the current flag. The flag flips and the list
            // redraws only when the server confirms; a rejected reply shows the server's message
            // and a failed request shows a toast.
            View.OnClickListener onCLick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemData.isSelected()) {
                        //删除自选
                        List<Stock> stocks=new ArrayList<>();
                        stocks.add(new Stock(itemData.symbol,itemData.name));
                        StockApi.defaultService(getAppContext()).userStockDel(stocks)
                                .doOnError(ApiErrorHandler.DEFAULT)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(listOmResp -> {
                                    if (listOmResp.isOk()) {
                                        itemData.setSelected(false);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        showToast(listOmResp.getMessage());
                                    }
                                }, throwable -> {
                                    Trace.e(TAG, "", throwable);
                                    showToast("删除失败~");
                                });
                    } else {
                        //加自选
                        List<Stock> stocks=new ArrayList<>();
                        stocks.add(new Stock(itemData.symbol,itemData.name));
                        StockApi.defaultService(getAppContext()).userStockAdd(stocks)
                                .doOnError(ApiErrorHandler.DEFAULT)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(listOmResp -> {
                                    if (listOmResp.isOk()) {
                                        itemData.setSelected(true);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        showToast(listOmResp.getMessage());
                                    }
                                }, throwable -> {
                                    Trace.e(TAG, "", throwable);
                                    showToast("添加失败~");
                                });
                    }
                }
            };
            tv_join.setOnClickListener(onCLick);
            iv_add.setOnClickListener(onCLick);
        }
    }


    /**
     * The key is trimmed, so input made only of spaces sends no request.
     */
    public void doSearch() {
        String key = editSearch.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        switch (mode) {
            case 1:
                break;
            default:
                searchStock(key);
                break;
        }
    }

    /**
     * Marks each result whose symbol is in the stored user stock list. If that list is empty the
     * loop is skipped and each item keeps the selected value it arrived with.
     */
    public void setUserStockSelect() {
        List<String> stocks = new ArrayList<>(Store.getStore().getUserStocks(this));
        if (!stocks.isEmpty()) {
            for (SearchInfo info : mAdapter.getDataList()) {
                info.setSelected(stocks.contains(info.symbol));
            }
        }
    }

    /**
     * Debounces typing. After one keystroke at t=0, the immediate run sees inval=0 and reposts
     * itself for t=300; at t=300 inval is 300, which is not below INTERVAL, so doSearch runs. A
     * new keystroke in between moves inputTime forward, and any pending run then reposts itself
     * for the time that remains.
     */
    public Runnable inputRunnable = new Runnable() {
        @Override
        public void run() {
            long inval = System.currentTimeMillis() - inputTime;
            if (inval < INTERVAL) {
                editSearch.postDelayed(this, INTERVAL - inval);
                return;
            }
            doSearch();
        }
    };

}
