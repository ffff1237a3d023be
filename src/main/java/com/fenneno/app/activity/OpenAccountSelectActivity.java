/*
 * Lists three account-opening options as rows, each with a call icon and a count text. Tapping a
 * call icon dials the call-center number. Tapping a row either opens an external account-opening
 * activity (the ll_taipingyang row) or opens WebActivity with the title and address stored for
 * that row's view id in titleMap and bizMap. The counts start at 0 and are replaced by the hits
 * values from the kaihuInfo request once it returns on the main thread.
 */
package com.fenneno.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.frame.util.AndroidUtil;
import com.android.frame.util.Trace;
import com.android.frame.util.Utils;
import com.fenneno.app.R;
import com.fenneno.app.bean.BizInfo;
import com.fenneno.app.net.OmResp;
import com.fenneno.app.net.StockApi;
import com.fenneno.module.trade.BrokerOpenActivity;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OpenAccountSelectActivity extends AbsActivity {
    /**
     * Keyed by row view id, shared with titleMap. Only ll_donguan and ll_guotai get entries,
     * because ll_taipingyang is handled separately in the row click listener.
     */
    SparseArrayCompat<String> bizMap = new SparseArrayCompat<>();
    SparseArrayCompat<String> titleMap = new SparseArrayCompat<>();
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, BrokerOpenActivity.class);
        context.startActivity(intent);
    }

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView toolbarTitle2;
    private LinearLayout llTaipingyang;
    private ImageView ivCall0;
    private TextView tvNum0;
    private TextView textView;
    private LinearLayout llDonguan;
    private ImageView ivCall1;
    private TextView tvNum1;
    private LinearLayout llGuotai;
    private ImageView ivCall2;
    private TextView tvNum2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open_account_select);

        setTitle("证券开户");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle2 = (TextView) findViewById(R.id.tab_me);
        llTaipingyang = (LinearLayout) findViewById(R.id.ll_taipingyang);
        ivCall0 = (ImageView) findViewById(R.id.iv_call_0);
        tvNum0 = (TextView) findViewById(R.id.tv_num_0);
        textView = (TextView) findViewById(R.id.textView);
        llDonguan = (LinearLayout) findViewById(R.id.ll_donguan);
        ivCall1 = (ImageView) findViewById(R.id.iv_call_1);
        tvNum1 = (TextView) findViewById(R.id.tv_num_1);
        llGuotai = (LinearLayout) findViewById(R.id.ll_guotai);
        ivCall2 = (ImageView) findViewById(R.id.iv_call_2);
        tvNum2 = (TextView) findViewById(R.id.tv_num_2);

        String macAddress = Utils.getMacAddress();
        String udid = Utils.getUDID(this);

        bizMap.put(R.id.ll_donguan, "http://m.dgzq.com.cn/kh/m/open/index.html?recommand_id=YOUR_RECOMMEND_ID");
        bizMap.put(R.id.ll_guotai, "https://i.gtja.com/open/account/index.html?tjrId=YOUR_RECOMMEND_ID");
        titleMap.put(R.id.ll_donguan, "东莞证券");
        titleMap.put(R.id.ll_guotai, "国泰君安");

        // One listener serves all three call icons, and each icon dials the same number from the
        // phone_call_center string.
        View.OnClickListener onDialClick = new View.OnClickListener() {
            public void onClick(View view) {
                AndroidUtil.dial(OpenAccountSelectActivity.this,getString(R.string.phone_call_center));
            }
        };
        ivCall0.setOnClickListener(onDialClick);
        ivCall1.setOnClickListener(onDialClick);
        ivCall2.setOnClickListener(onDialClick);

        // Sets each count to 0 through the same login format string, so every row shows a value
        // before, or without, a successful response.
        tvNum0.setText(getString(R.string.login,0));
        tvNum1.setText(getString(R.string.login,0));
        tvNum2.setText(getString(R.string.login,0));

        View.OnClickListener onItmeClick = new View.OnClickListener() {
            public void onClick(View v) {
                // ll_taipingyang opens the external activity with type 1, a channel id and the
                // close-tip flag as extras. Every other row is looked up by its view id in the two
                // maps.
                if (v.getId() == R.id.ll_taipingyang) {
                    Intent intent = new Intent(OpenAccountSelectActivity.this, com.cairh.app.sjkh.MainActivity.class);
                    intent.putExtra(com.cairh.app.sjkh.MainActivity.CRHParam.TYPE.getName(), 1);
                    intent.putExtra(com.cairh.app.sjkh.MainActivity.CRHParam.CHANNEL.getName(), "YOUR_CHANNEL_ID");
                    intent.putExtra(com.cairh.app.sjkh.MainActivity.CRHParam.IS_SHOW_CLOSE_TIP.getName(), true);
                    startActivity(intent);
                } else {
                    WebActivity.startOpenAccount(OpenAccountSelectActivity.this, titleMap.get(v.getId()), bizMap.get(v.getId()));
                }
            }
        };

        llTaipingyang.setOnClickListener(onItmeClick);
        llDonguan.setOnClickListener(onItmeClick);
        llGuotai.setOnClickListener(onItmeClick);


        // The request runs on an io thread and reports on the main thread, so setData can touch
        // the views. When isOk is false or the request fails, the zero counts stay.
        StockApi.apiService(getApplication()).kaihuInfo().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1() {
            public void call(Object obj) {
                OmResp<List<BizInfo>> resp = (OmResp<List<BizInfo>>) obj;
                if (resp.isOk()) {
                    List<BizInfo> infos = resp.getData();
                    setData(infos);
                }
            }
        }, new Action1() {
            public void call(Object obj) {
                Trace.e((Throwable) obj);
            }
        });
    }

    /**
     * Matches each BizInfo by its _id against the three fixed broker labels and writes its hits
     * into that row's count. Unmatched entries are skipped, and if two entries share a label, the
     * later one wins.
     */
    private void setData(List<BizInfo> infos) {
        for (BizInfo info : infos) {
            if (info._id.equals("太平洋证券")) {
                tvNum0.setText(getString(R.string.login, info.hits));
            } else if (info._id.equals("东莞证券")) {
                tvNum1.setText(getString(R.string.login, info.hits));
            } else if (info._id.equals("国泰君安")) {
                tvNum2.setText(getString(R.string.login, info.hits));
            }
        }
    }
}
