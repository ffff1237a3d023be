/*
 * Shows the full details of one new stock in an untitled, cancelable dialog. newInstance stores
 * the stock in the arguments, onCreateView inflates the layout, and onViewCreated binds each field
 * to its text view, then reformats the online and total issue counts through StockUtil.fmtCount
 * and rounds the purchase limit. Tapping OK or the dialog's root view dismisses it.
 */
package com.fenneno.app.fragment;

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
    private TextView summary;
    private TextView dateBuy;
    private TextView codeBuy;
    private TextView datePay;
    private TextView buylimit;
    private TextView datePub;
    private TextView peIssue;
    private TextView ok;
    private TextView peIndustry;
    private TextView dateTrade;
    private TextView priceIssue;
    private TextView totalIssue;
    private TextView totalOnline;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 lets DialogFragment pick its default theme; setCancelable(true) lets the back
        // key dismiss the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setCancelable(true);
    }

    /**
     * The stock goes in under "data", the key onViewCreated reads, so DzhNewStockInfo has to be
     * Serializable.
     */
    public static NewStockInfoFragment newInstance(DzhNewStockInfo stocks) {
        NewStockInfoFragment fgStock = new NewStockInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", stocks);
        fgStock.setArguments(bundle);
        return fgStock;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dialog_ios, null);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewStockInfoFragment.this.dismiss();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewStockInfoFragment.this.dismiss();
            }
        });
        // Every field first gets its raw string; the three try blocks below then replace some of
        // them with formatted values.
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
        // If OnlineTotal is null or not numeric, parseDouble throws, the trace is printed and the
        // raw text set above stays; IssueTotal below works the same way.
        try {
            double onl = Double.parseDouble(info.OnlineTotal);
            totalOnline.setText(StockUtil.fmtCount(onl, 2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            double onl = Double.parseDouble(info.IssueTotal);
            totalIssue.setText(StockUtil.fmtCount(onl, 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // BuyLimit is rounded to a whole number, half up, e.g. "12.5" becomes "13" and "12.4"
        // becomes "12"; a value BigDecimal cannot parse keeps the raw text.
        try {
            buylimit.setText(new BigDecimal(info.BuyLimit).setScale(0, BigDecimal.ROUND_HALF_UP)
                    .toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
