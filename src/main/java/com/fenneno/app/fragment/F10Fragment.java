/*
 * Shows a stock's summary profile for the code passed in as "obj". initView sends a single
 * f10Ziliao request through StockApi, and when it succeeds set fills five sections on the main
 * thread: two of fixed text fields and three list tables. Each section setter looks up its own
 * views and writes the values into them. The list tables are rebuilt on each result, show at most
 * three entries, and are hidden when their list is null or empty. The children of the first two
 * rows of the tabs table act as buttons that open detail activities, using the host
 * StockActivity's name and obj. Errors go to ApiErrorHandler.DEFAULT and are logged through Trace.
 */
package com.fenneno.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.frame.base.BaseFragment;
import com.android.frame.util.Trace;
import com.fenneno.app.R;
import com.fenneno.app.bean.F10XianShouJieJinBean;
import com.fenneno.app.bean.F10Ziliao;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.StockApi;
import com.fenneno.module.f10.F10CaiWuBaoBiaoActivity;
import com.fenneno.module.f10.F10DaZongJiaoYiActivity;
import com.fenneno.module.f10.F10GongSiGaoGuanActivity;
import com.fenneno.module.f10.F10GuBenJieGouActivity;
import com.fenneno.module.f10.F10GuDongGaiKuangActivity;
import com.fenneno.module.f10.F10LongHuBangDanActivity;
import com.fenneno.module.f10.F10ZhuYinTouShiActivity;
import com.fenneno.module.f10.F10ZiBenYunZuoActivity;
import com.fenneno.module.stock.StockActivity;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class F10Fragment extends BaseFragment {

    /**
     * These view fields are assigned only when a result arrives, by setZhuYaoZhiBiao and
     * setGongSiJianJie, so they stay null until the first f10Ziliao response.
     */
    private TextView tvPe;
    private TextView tvPb;
    private TextView tvBasicEps;
    private TextView tvNaps;
    private TextView tvTotalOperatingRevenue;
    private TextView tvOperRevenueGrowrate;
    private TextView tvNetProfit;
    private TextView tvNetProfitGrowrate;
    private TextView tvGrossProfitRate;
    private TextView tvJinlilv;
    private TextView tvRoe;
    private TextView tvFuzhailv;
    private TextView tvTotalShares;
    private TextView tvMarketValue;
    private TextView tvCirculateAmount;
    private TextView tvCirculationValue;
    private TextView tvChiName;
    private TextView tvCym;
    private TextView tvState;
    private TextView tvIndurstry;
    private TextView tvListDate;
    private TextView tvIssuePrice;
    private TextView tvLegalRepr;
    private TextView tvTel;
    private TextView tvWebsite;
    private TextView tvMainBusiness;
    private TextView tvMajorBusiness;
    /**
     * Read from the "obj" argument and used only for the f10Ziliao request. The tab clicks take
     * obj from the host activity instead.
     */
    private String obj;

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_f10;
    }

    /**
     * The code travels in the arguments bundle, which survives fragment recreation, and onCreate
     * reads it back.
     */
    public static F10Fragment newInstance(String obj) {
        F10Fragment fragment = new F10Fragment();
        Bundle args = new Bundle();
        args.putString("obj", obj);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        obj = getArguments().getString("obj");
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        // The code expects the first two children of tabs to be TableRows; the casts fail
        // otherwise. Every child of both rows gets onTabClick, and a child whose id matches no
        // case in the switch does nothing when clicked.
        TableLayout tabs = (TableLayout) view.findViewById(R.id.tabs);

        TableRow row0 = (TableRow) tabs.getChildAt(0);
        TableRow row1 = (TableRow) tabs.getChildAt(1);

        for (int i = 0; i < row0.getChildCount(); i++) {
            View child = row0.getChildAt(i);

            child.setOnClickListener(onTabClick);
        }
        for (int i = 0; i < row1.getChildCount(); i++) {
            View child = row1.getChildAt(i);

            child.setOnClickListener(onTabClick);
        }
        // doOnError sits before observeOn, so ApiErrorHandler.DEFAULT runs on the thread where the
        // error occurred. The error lambda in subscribe then logs the same error on the main
        // thread, and on success set(o) runs there too.
        StockApi.defaultService(getApplication())
                .f10Ziliao(obj)
                .doOnError(ApiErrorHandler.DEFAULT)
        .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(o -> set(o),e-> Trace.e(e) );
    }

    /**
     * Casts the host to StockActivity, so this fragment must be hosted by one, and reads name and
     * obj from it. The local obj shadows the field, so the activity's value is what each detail
     * activity receives.
     */
    View.OnClickListener onTabClick = v -> {
        StockActivity act=(StockActivity)getActivity();
        String name=act.name;
        String obj=act.obj;
        switch (v.getId()) {
            case R.id.tv_tab_cwbb:
                F10CaiWuBaoBiaoActivity.start(act,name,obj);
                break;

            case R.id.tv_tab_jyfx:
                F10ZhuYinTouShiActivity.start(act,name,obj);
                break;
            case R.id.tv_tab_gsgk:
                F10GuDongGaiKuangActivity.start(act,name,obj);
                break;
            case R.id.tv_tab_gbjg:
                F10GuBenJieGouActivity.start(act,name,obj);
                break;
            case R.id.tv_tab_zjl:
                F10ZiBenYunZuoActivity.start(act,name,obj);
                break;
            case R.id.tv_tab_gsgg:
                F10GongSiGaoGuanActivity.start(act,name,obj);
                break;
            case R.id.tv_tab_lhbd:
                F10LongHuBangDanActivity.start(act,name,obj);
                break;
            case R.id.tv_tab_dzjy:
                F10DaZongJiaoYiActivity.start(act,name,obj);
                break;
        }
    };

    /**
     * Fills the sections in a fixed order. Each list is passed on as received, and null or empty
     * lists are handled inside the list setters.
     */
    private void set(F10Ziliao f10Ziliao) {
        setZhuYaoZhiBiao(f10Ziliao.zhuyaozhibiao);
        setDaShiTiXing(f10Ziliao.dashitixing);
        setYinLiYuCe(f10Ziliao.yingliyuce);
        setXianShouJieJin(f10Ziliao.jieshoujiejin);
        setGongSiJianJie(f10Ziliao.gongsijianjie);
    }

    /**
     * Looks up its eleven views again on every call and writes each field as it is, with no
     * formatting or fallback text.
     */
    private void setGongSiJianJie(F10Ziliao.GongSiJianJie data) {

        tvChiName = (TextView) findViewById(R.id.tv_chi_name);
        tvCym = (TextView) findViewById(R.id.tv_cym);
        tvState = (TextView) findViewById(R.id.tv_state);
        tvIndurstry = (TextView) findViewById(R.id.tv_indurstry);
        tvListDate = (TextView) findViewById(R.id.tv_list_date);
        tvIssuePrice = (TextView) findViewById(R.id.tv_issue_price);
        tvLegalRepr = (TextView) findViewById(R.id.tv_legal_repr);
        tvTel = (TextView) findViewById(R.id.tv_tel);
        tvWebsite = (TextView) findViewById(R.id.tv_website);
        tvMainBusiness = (TextView) findViewById(R.id.tv_main_business);
        tvMajorBusiness = (TextView) findViewById(R.id.tv_major_business);


        set(tvChiName, data.chi_name);
        set(tvCym, data.cym);
        set(tvState, data.state);
        set(tvIndurstry, data.indurstry);
        set(tvListDate, data.list_date);
        set(tvIssuePrice, data.issue_price);
        set(tvLegalRepr, data.legal_repr);
        set(tvTel, data.tel);
        set(tvWebsite, data.website);
        set(tvMainBusiness, data.main_business);
        set(tvMajorBusiness, data.major_business);
    }


    /**
     * The header row is found before removeAllViews and then added back, so a rebuilt table keeps
     * its header and loses the data rows of any earlier result. For example, a list of five
     * entries ends up as the header plus three rows.
     */
    private void setXianShouJieJin(List<F10XianShouJieJinBean> dataList) {
        TableLayout tabXianshoujiejin = (TableLayout) findViewById(R.id.tab_xianshoujiejin);
        TableRow tabHeaderXianshoujiejin = (TableRow) findViewById(R.id.tab_header_xianshoujiejin);

        tabXianshoujiejin.removeAllViews();
        tabXianshoujiejin.addView(tabHeaderXianshoujiejin);
        LayoutInflater inflater = LayoutInflater.from(getActivity());


        // The check comes after the header is added back, so a hidden table holds only its header.
        if (dataList == null || dataList.size() == 0) {
            tabXianshoujiejin.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < dataList.size() && i < 3; i++) {
            F10XianShouJieJinBean data = dataList.get(i);

            // Inflated with no parent and attachToRoot false, then added to the table by hand on
            // the next line.
            View itemView = inflater.inflate(R.layout.item_f10_xianshoujiejin, null, false);
            tabXianshoujiejin.addView(itemView);

            TextView tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            TextView tvJjgf = (TextView) itemView.findViewById(R.id.tv_jjgf);
            TextView tvZzgf = (TextView) itemView.findViewById(R.id.tv_zzgf);

            // The date is cut to its first 10 characters; the numeric columns are turned into text
            // with + "".
            setDate(tvDate, data.date, 10);
            set(tvJjgf, data.jjgf + "");
            set(tvZzgf, data.zzgf + "");
        }
    }

    /**
     * Same rebuild pattern as setXianShouJieJin: keep the header, clear old rows, hide the table
     * when the list is empty, and add at most three entries.
     */
    private void setYinLiYuCe(List<F10Ziliao.YingLiYuCe> dataList) {
        TableLayout tabYinliyuce = (TableLayout) findViewById(R.id.tab_yinliyuce);

        TableRow tabHeaderYinliyuce = (TableRow) findViewById(R.id.tab_header_yinliyuce);

        tabYinliyuce.removeAllViews();
        tabYinliyuce.addView(tabHeaderYinliyuce);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (dataList == null || dataList.size() == 0) {
            tabYinliyuce.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < dataList.size() && i < 3; i++) {
            F10Ziliao.YingLiYuCe data = dataList.get(i);

            View itemView = inflater.inflate(R.layout.f10_main_yingliyuce_item, null, false);
            tabYinliyuce.addView(itemView);

            TextView tvEnddate = (TextView) itemView.findViewById(R.id.tv_enddate);
            TextView tvMgsy = (TextView) itemView.findViewById(R.id.tv_mgsy);
            TextView tvSyl = (TextView) itemView.findViewById(R.id.tv_syl);

            // endate is cut to 10 characters, and mgsy and syl become text through + "".
            setDate(tvEnddate, data.endate, 10);
            set(tvMgsy, data.mgsy + "");
            set(tvSyl, data.syl + "");
        }
    }

    /**
     * This table has no header row, so it is emptied completely and then refilled with up to three
     * entries.
     */
    private void setDaShiTiXing(List<F10Ziliao.DaShiTiXing> dataList) {
        TableLayout tabDashitixing = (TableLayout) findViewById(R.id.tab_dashitixing);

        tabDashitixing.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (dataList == null || dataList.size() == 0) {
            tabDashitixing.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < dataList.size() && i < 3; i++) {
            F10Ziliao.DaShiTiXing data = dataList.get(i);

            View itemView = inflater.inflate(R.layout.f10_main_dashitixin_item, null, false);
            tabDashitixing.addView(itemView);

            TextView tvNoticeType = (TextView) itemView.findViewById(R.id.tv_notice_type);
            TextView tvNoticeDate = (TextView) itemView.findViewById(R.id.tv_notice_date);
            TextView tvContent = (TextView) itemView.findViewById(R.id.tv_content);

            set(tvNoticeType, data.notice_type);
            // Only the notice date is shortened to 10 characters; the type and content are written
            // in full.
            setDate(tvNoticeDate, data.notice_date, 10);
            set(tvContent, data.content);
        }
    }


    /**
     * Looks up the sixteen indicator views on every call. tvJinlilv shows net_profit_per and
     * tvFuzhailv shows liability_per. The last three values are converted to text with + "", and
     * the rest are written as they are.
     */
    private void setZhuYaoZhiBiao(F10Ziliao.ZhuYaoZhiBiao data) {
        tvPe = (TextView) findViewById(R.id.tv_pe);
        tvPb = (TextView) findViewById(R.id.tv_pb);
        tvBasicEps = (TextView) findViewById(R.id.tv_basic_eps);
        tvNaps = (TextView) findViewById(R.id.tv_naps);
        tvTotalOperatingRevenue = (TextView) findViewById(R.id.tv_total_operating_revenue);
        tvOperRevenueGrowrate = (TextView) findViewById(R.id.tv_oper_revenue_growrate);
        tvNetProfit = (TextView) findViewById(R.id.tv_net_profit);
        tvNetProfitGrowrate = (TextView) findViewById(R.id.tv_net_profit_growrate);
        tvGrossProfitRate = (TextView) findViewById(R.id.tv_gross_profit_rate);
        tvJinlilv = (TextView) findViewById(R.id.tv_jinlilv);
        tvRoe = (TextView) findViewById(R.id.tv_roe);
        tvFuzhailv = (TextView) findViewById(R.id.tv_fuzhailv);
        tvTotalShares = (TextView) findViewById(R.id.tv_total_shares);
        tvMarketValue = (TextView) findViewById(R.id.tv_market_value);
        tvCirculateAmount = (TextView) findViewById(R.id.tv_circulate_amount);
        tvCirculationValue = (TextView) findViewById(R.id.tv_circulation_value);

        set(tvPe, data.pe);
        set(tvPb, data.pb);
        set(tvBasicEps, data.basic_eps);
        set(tvNaps, data.naps);
        set(tvTotalOperatingRevenue, data.total_operating_revenue);
        set(tvOperRevenueGrowrate, data.oper_revenue_growrate);
        set(tvNetProfit, data.net_profit);
        set(tvNetProfitGrowrate, data.net_profit_growrate);
        set(tvGrossProfitRate, data.gross_profit_rate);
        set(tvJinlilv, data.net_profit_per);
        set(tvRoe, data.roe);
        set(tvFuzhailv, data.liability_per);
        set(tvTotalShares, data.total_shares);
        set(tvMarketValue, data.market_value + "");
        set(tvCirculateAmount, data.circulation_amount + "");
        set(tvCirculationValue, data.circulation_value + "");
    }

    /**
     * Single point where section values reach their views; it writes the text exactly as received.
     */
    private void set(TextView tv, String text) {
        tv.setText(text);
    }

    /**
     * Truncates to len characters only when the text is longer. For example, with len 10 a
     * 19-character string keeps its first 10 characters. Null, empty or shorter text is written
     * unchanged.
     */
    private void setDate(TextView tv, String text, int len) {
        if (!TextUtils.isEmpty(text)) {
            if (text.length() > len) {
                text = text.substring(0, len);
            }
        }

        tv.setText(text);
    }
}
