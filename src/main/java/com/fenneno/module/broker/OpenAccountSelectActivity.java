/*
 * Screen that lists three account-opening options, each with a dial icon and an opening-count
 * label. Tapping the first option launches MainActivity with fixed extras. The other two open a
 * WebActivity whose title and URL are looked up by the tapped view's id in two SparseArrayCompat
 * maps. The labels start at 0 and are replaced when the kaihuInfo request succeeds and setData
 * matches a returned name; the subscription is released in onDestroy.
 */
package com.fenneno.module.broker;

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
import com.cairh.app.sjkh.MainActivity;
import com.fenneno.app.R;
import com.fenneno.app.activity.AbsActivity;
import com.fenneno.app.activity.WebActivity;
import com.fenneno.app.bean.BizInfo;
import com.fenneno.app.net.GenericResponse;
import com.fenneno.app.net.StockApi;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OpenAccountSelectActivity extends AbsActivity {
    private Toolbar toolbar;
    private TextView toolbarTitle, toolbarTitle2, textView;
    private LinearLayout llTaipingyang, llDonguan, llGuotai;

    private ImageView ivCall0, ivCall1, ivCall2;
    private TextView tvNum0, tvNum1, tvNum2;
    private Subscription kaihuSubscription;

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Launches BrokerOpenActivity with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, BrokerOpenActivity.class);
        context.startActivity(intent);
    }

    /**
     * Both maps are keyed by layout id and filled in onCreate. ll_taipingyang has no entry, so
     * onItmeClick must route it before any lookup.
     */
    SparseArrayCompat<String> bizMap = new SparseArrayCompat<>();
    SparseArrayCompat<String> titleMap = new SparseArrayCompat<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_account_select);

        setTitle("证券开户");

        // The toolbar ids come from a different R class than the app's own layout ids.
        toolbar = (Toolbar) findViewById(service.dzh.R.id.toolbar);
        toolbarTitle = (TextView) findViewById(service.dzh.R.id.toolbar_title);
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


        Utils.getMacAddress();
        Utils.getUDID(OpenAccountSelectActivity.this);

        //创建view与url的映射map

        bizMap.put(R.id.ll_donguan, "http://m.dgzq.com.cn/kh/m/open/index.html?recommand_id=YOUR_RECOMMAND_ID");
        bizMap.put(R.id.ll_guotai, "https://i.gtja.com/open/account/index.html?tjrId=YOUR_TJR_ID");

        titleMap.put(R.id.ll_donguan, "东莞证券");
        titleMap.put(R.id.ll_guotai, "国泰君安");

        //注册监听
        View.OnClickListener onDialClick = v -> {
            AndroidUtil.dial(OpenAccountSelectActivity.this, getString(R.string.phone_call_center));
        };
        // The same dial listener is attached to all three icons, so each one dials the single
        // number from phone_call_center.
        ivCall0.setOnClickListener(onDialClick);

        ivCall1.setOnClickListener(onDialClick);

        ivCall2.setOnClickListener(onDialClick);

        //给点赞数设置文本信息
        tvNum0.setText(getString(R.string.num_open_account, 0));
        // Each label shows 0 until setData supplies a count, which num_open_account takes as its
        // format argument.
        tvNum1.setText(getString(R.string.num_open_account, 0));
        tvNum2.setText(getString(R.string.num_open_account, 0));

        View.OnClickListener onItmeClick = v -> {
            // Only ll_taipingyang goes to MainActivity. Any other clicked view is treated as a web
            // option, and an id missing from the maps gives a null title and URL.
            if (v.getId() == R.id.ll_taipingyang) {
                Intent intent = new Intent(OpenAccountSelectActivity.this, MainActivity.class);
                intent.putExtra(MainActivity.CRHParam.TYPE.getName(), 1);
                intent.putExtra(MainActivity.CRHParam.CHANNEL.getName(), "YOUR_CHANNEL");
                intent.putExtra(MainActivity.CRHParam.IS_SHOW_CLOSE_TIP.getName(), true);
                startActivity(intent);
            } else {
                WebActivity.startOpenAccount(OpenAccountSelectActivity.this, titleMap.get(v.getId()), bizMap.get(v.getId()));
            }
        };

        llTaipingyang.setOnClickListener(onItmeClick);
        llDonguan.setOnClickListener(onItmeClick);
        llGuotai.setOnClickListener(onItmeClick);


        // subscribeOn runs the request on the io scheduler, while observeOn delivers the result on
        // the main thread, which setData needs because it writes TextViews.
        kaihuSubscription = StockApi.apiService(getApplication())
                .kaihuInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((GenericResponse<List<BizInfo>> listOmResp) -> {
                    // A response that is not ok leaves the labels unchanged; errors are only
                    // logged.
                    if (listOmResp.isOk()) {
                        List<BizInfo> bizInfos = listOmResp.getData();
                        setData(bizInfos);
                    }
                }, throwable -> {
                    Trace.e(throwable);
                });
    }

    @Override
    protected void onDestroy() {
        if (kaihuSubscription != null) {
            // Unsubscribing stops a late response from calling setData after the activity is
            // destroyed.
            kaihuSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void setData(List<BizInfo> bizInfos) {
        for (BizInfo info : bizInfos) {

            // Names are matched exactly. Unknown names are skipped, and if a name repeats, the
            // label keeps the hits of its last occurrence.
            if (info._id.equals("太平洋证券")) {
                tvNum0.setText(getString(R.string.num_open_account, info.hits));
            } else if (info._id.equals("东莞证券")) {
                tvNum1.setText(getString(R.string.num_open_account, info.hits));
            } else if (info._id.equals("国泰君安")) {
                tvNum2.setText(getString(R.string.num_open_account, info.hits));
            }
        }

    }


}
