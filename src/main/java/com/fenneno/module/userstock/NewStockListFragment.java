/*
 * Lists new stocks passed in as an argument, one row per stock, and opens the stock screen for a
 * tapped row. initView sets up a ListAdapter that builds StockHolder rows, then calls
 * DzhApi.fmtNewStock on the list. Only when that call emits does it add the same list to the
 * adapter and refresh; an error leaves the list empty. onDataChange redraws the rows if initView
 * has already created the adapter.
 */
package com.fenneno.module.userstock;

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
import com.fenneno.app.utils.StockUtil;
import com.fenneno.module.stock.StockActivity;

import java.util.ArrayList;

import service.dzh.DzhApi;
import service.dzh.model.DzhNewStockInfo;

public class NewStockListFragment extends ToolbarFragment implements NewStockActivity.OnDataChangeListener
{
    ListAdapter mAdapter;
    private ListView mListView;
    public static final String TAG = NewStockListFragment.class.getSimpleName();

    /**
     * Stores the list under "data" in the arguments, which initView reads back.
     */
    public static NewStockListFragment newInstance(ArrayList<DzhNewStockInfo> tradeList)
    {
        NewStockListFragment fgStock = new NewStockListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", tradeList);
        fgStock.setArguments(bundle);
        return fgStock;
    }

    @Override
    public int getTitleId()
    {
        return 0;
    }

    @Override
    public int getContainerViewId()
    {
        return R.layout.fragment_new_stock_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState)
    {
        mListView = (ListView) view.findViewById(R.id.list_view);
        final ArrayList<DzhNewStockInfo> stocks = (ArrayList<DzhNewStockInfo>) getArguments().getSerializable("data");
        // Each row gets its own StockHolder from this factory, which creates the row's views and
        // fills them.
        mAdapter = new ListAdapter<DzhNewStockInfo>(() -> new StockHolder());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, v, position, id) -> {
            DzhNewStockInfo info = (DzhNewStockInfo) mAdapter.getItem(position);
            // The raw StockCode is given a prefix by StockUtil.withPrefixCode before being handed
            // to the stock screen.
            StockActivity.start(getActivity(), info.StockName, StockUtil.withPrefixCode(info.StockCode));
        });
        // The emitted value r is not used. The rows come from stocks itself, which is appended on
        // each emission, and errors are dropped silently.
        DzhApi.getApi(getApplication()).fmtNewStock(stocks).subscribe(r -> {
            mAdapter.getDataList().addAll(stocks);
            mAdapter.notifyDataSetChanged();
        }, e -> {
        });
    }


    @Override
    public void onDataChange()
    {
        // mAdapter is null until initView runs, so a change reported before then is ignored.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * createView has to run before showData, because showData writes into the fields that
     * createView assigns.
     */
    static class StockHolder extends ListAdapter.ViewHolderBase<DzhNewStockInfo>
    {
        View empty;
        View left;
        View right;
        ImageView clock;
        TextView stock;
        TextView price;
        TextView days;
        TextView total;

        @Override
        public View createView(LayoutInflater inflater)
        {
            final View view = inflater.inflate(R.layout.item_new_stock_list, null);
            stock = (TextView) view.findViewById(R.id.stock);
            price = (TextView) view.findViewById(R.id.price);
            days = (TextView) view.findViewById(R.id.days);
            total = (TextView) view.findViewById(R.id.total);
            return view;
        }

        @Override
        public void showData(View convertView, int position, DzhNewStockInfo info)
        {
            convertView.getContext();
            stock.setText(info.StockName + "\n" + info.StockCode);
            price.setText(info.IssuePrice + "\n" + info.TradeDate);
            // The default text stays when SeriesNum is missing or not an integer; for example "3"
            // shows as 3 followed by the day suffix.
            days.setText("未破板");
            try {
                days.setText(Integer.parseInt(info.SeriesNum) + "天");
            }
            catch (Exception e) {

            }
            // A null or empty IncreaseTotal shows "--". Otherwise the raw value gets a percent
            // sign, so "12.5" becomes "12.5%".
            if (!TextUtils.isEmpty(info.IncreaseTotal)) {
                total.setText(info.IncreaseTotal + "%");
            }
            else {
                total.setText("--");
            }
        }
    }

}
