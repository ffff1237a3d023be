/*
 * Shows every field of one new-stock record in a title-less, cancelable dialog. newInstance stores
 * the record under "data", and onViewCreated reads it back, finds each TextView and sets the raw
 * strings. Three numeric fields are then reformatted in separate try blocks, so a value that fails
 * to parse keeps its raw text. Tapping the ok view or anywhere on the root view dismisses the
 * dialog.
 */
package com.fenneno.module.userstock;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenneno.app.R;
import com.fenneno.app.utils.StockUtil;

import java.math.BigDecimal;

import service.dzh.model.DzhNewStockInfo;

public class NewStockInfoFragment extends DialogFragment {
    public static final String TAG = "newStockInfo";
    private TextView name;
    private TextView code;
    private TextView codeBuy;
    private TextView priceIssue;
    private TextView dateBuy;
    private TextView totalIssue;
    private TextView peIssue;
    private TextView peIndustry;
    private TextView totalOnline;
    private TextView buylimit;
    private TextView datePub;
    private TextView datePay;
    private TextView dateTrade;
    private TextView summary;
    private TextView ok;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme; only the title bar is removed.
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(true);
    }

    public static NewStockInfoFragment newInstance(DzhNewStockInfo info) {
        NewStockInfoFragment fgStock = new NewStockInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", info);
        fgStock.setArguments(bundle);
        return fgStock;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root element's layout attributes are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.dialog_new_stock_info, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The code below dereferences info without a null check, so the dialog must be created
        // through newInstance.
        DzhNewStockInfo info = (DzhNewStockInfo) getArguments().getSerializable("data");
        name = (TextView) view.findViewById(R.id.name);
        code = (TextView) view.findViewById(R.id.code);
        codeBuy = (TextView) view.findViewById(R.id.code_buy);
        priceIssue = (TextView) view.findViewById(R.id.price_issue);
        dateBuy = (TextView) view.findViewById(R.id.date_buy);
        totalIssue = (TextView) view.findViewById(R.id.total_issue);
        peIssue = (TextView) view.findViewById(R.id.pe_issue);
        peIndustry = (TextView) view.findViewById(R.id.pe_industry);
        totalOnline = (TextView) view.findViewById(R.id.total_online);
        buylimit = (TextView) view.findViewById(R.id.buylimit);
        datePub = (TextView) view.findViewById(R.id.date_pub);
        datePay = (TextView) view.findViewById(R.id.date_pay);
        dateTrade = (TextView) view.findViewById(R.id.date_trade);
        summary = (TextView) view.findViewById(R.id.summary);
        ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        // Taps on the root dismiss the dialog as well. A child that handles its own clicks does
        // not pass the tap on to this listener.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        // Raw values are set first so every field shows something even when the reformatting below
        // fails.
        name.setText(info.StockName);
        code.setText(info.StockCode);
        codeBuy.setText(info.BuyCode);
        priceIssue.setText(info.IssuePrice);
        dateBuy.setText(info.BuyDate);
        totalIssue.setText(info.IssueTotal);
        peIssue.setText(info.IssuePE);
        peIndustry.setText(info.IndustryPE);
        totalOnline.setText(info.OnlineTotal);
        buylimit.setText(info.BuyLimit);
        datePub.setText(info.PubDate);
        datePay.setText(info.PayDate);
        dateTrade.setText(info.TradeDate);
        summary.setText(info.StockSummary);
        try {
            // Parsed as a double and passed to StockUtil.fmtCount with 2. A null or non-numeric
            // value throws, and the raw text set above remains.
            totalOnline.setText(StockUtil.fmtCount(Double.parseDouble(info.OnlineTotal), 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            totalIssue.setText(StockUtil.fmtCount(Double.parseDouble(info.IssueTotal), 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Rounds to a whole number, half up, so "1500.5" becomes "1501". BigDecimal works on
            // the exact decimal string, so no binary rounding creeps in.
            buylimit.setText(new BigDecimal(info.BuyLimit).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
