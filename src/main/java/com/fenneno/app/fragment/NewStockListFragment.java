/*
 * Lists new stocks handed in through the arguments, each row showing name and code, issue price
 * and trading date, a day count and a total increase. initView creates the adapter, makes a row
 * tap open StockActivity for that stock, and appends the list to the adapter once
 * DzhApi.fmtNewStock emits. onDataChange redraws the rows, but only once the adapter exists.
 */
package com.fenneno.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.ToolbarFragment;
import com.fenneno.app.R;
import com.fenneno.app.activity.NewStockActivity;
import com.fenneno.app.activity.StockActivity;
import com.fenneno.app.utils.StockUtil;

import java.util.ArrayList;

import service.dzh.DzhApi;
import service.dzh.model.DzhNewStockInfo;

/**
 * 新股列表界面
 */

public class NewStockListFragment extends ToolbarFragment implements NewStockActivity.OnDataChangeListener {
    public static final String TAG = NewStockListFragment.class.getSimpleName();

    public static NewStockListFragment newInstance(ArrayList<DzhNewStockInfo> tradeList) {
        NewStockListFragment fgStock = new NewStockListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", tradeList);
        fgStock.setArguments(bundle);
        return fgStock;
    }

    @Override
    public int getTitleId() {
        return 0;
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_new_stock;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private ListView mListView;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mListView = (ListView) view.findViewById(R.id.list_view);
        final ArrayList<DzhNewStockInfo> stocks = (ArrayList<DzhNewStockInfo>) getArguments()
                .getSerializable
                        ("data");

        // The factory gives each row its own StockHolder, which caches that row's text views.
        mAdapter = new ListAdapter<>(() -> new StockHolder());
        mListView.setAdapter(mAdapter);

        // The tapped item's code is passed through StockUtil.withPrefixCode before StockActivity
        // opens with the name and prefixed code.
        mListView.setOnItemClickListener((parent, view1, position, id) -> {
            DzhNewStockInfo item = (DzhNewStockInfo) mAdapter.getItem(position);
            StockActivity.start(getActivity(), item.StockName, StockUtil.withPrefixCode(item
                    .StockCode));
        });

        // Rows appear only after fmtNewStock emits, so the list stays empty until then; the list
        // appended is the one read from the arguments.
        DzhApi.getApi(getApplication()).fmtNewStock(stocks)
                .subscribe(stocks1 -> {
                    mAdapter.getDataList().addAll(stocks);
                    mAdapter.notifyDataSetChanged();
                }
        );
    }

    ListAdapter mAdapter;

    static class StockHolder extends ListAdapter.ViewHolderBase<DzhNewStockInfo> {
        View right;
        View left;
        ImageView clock;
        TextView stock;
        TextView price;
        TextView days;
        TextView total;
        View empty;

        @Override
        public View createView(LayoutInflater inflater) {
            // The text views are looked up once here so showData only has to set text on each
            // rebind.
            View view = inflater.inflate(R.layout.item_list_user_stock, null);
            stock = (TextView) view.findViewById(R.id.ll_list);
            price = (TextView) view.findViewById(R.id.tv_kaihu_invite);
            days = (TextView) view.findViewById(R.id.prece2);
            total = (TextView) view.findViewById(R.id.stock);
            return view;
        }

        @Override
        public void showData(View convertView, int position, DzhNewStockInfo data) {

            stock.setText(data.StockName + "\n" + data.StockCode);
            price.setText(data.IssuePrice + "\n" + data.TradeDate);
            // The default label is set first and replaced only when SeriesNum parses as an
            // integer, e.g. "3" becomes "3天"; null, empty or non-integer text keeps the default.
            days.setText("未破板");
            try {
                days.setText(Integer.parseInt(data.SeriesNum) + "天");
            } catch (Exception e) {
            }

            // A null or empty IncreaseTotal shows "--"; otherwise the raw value gets a percent
            // sign appended.
            if (!TextUtils.isEmpty(data.IncreaseTotal)) {
                total.setText(data.IncreaseTotal + "%");
            } else {
                total.setText("--");
            }
        }
    }

    @Override
    public void onDataChange() {
        // mAdapter is null until initView runs, so a call that arrives before the view exists is
        // ignored.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }
}
