package com.fenneno.module.f10;

import com.fenneno.app.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Each screen the F10 tab opens, for the tab's stock, showing the stand-in's tables for it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class F10ScreensTest extends F10Steps {

    /** Financial reports: the index's years newest first, the newest main indicators, row by row. */
    @Test
    public void financialReports() throws Exception {
        F10CaiWuBaoBiaoActivity a = open(f10("浦发银行", "SH600000"), R.id.tv_tab_cwbb, F10CaiWuBaoBiaoActivity.class);
        shows(report("zyzb", "SH600000", null), () -> report(a));
        assertEquals("浦发银行(财务报表)", text(a, R.id.toolbar_title).get(0));
    }

    /** A stock the F10 server has no tables for: the failed request still ends the pull refresh. */
    @Test
    public void failedRequestEndsTheRefresh() throws Exception {
        F10GuBenJieGouActivity a = open(f10("宁德时代", "SZ300750"), R.id.tv_tab_gbjg, F10GuBenJieGouActivity.class);
        await(() -> a.mPtrFrame.isRefreshing());
        await(() -> !a.mPtrFrame.isRefreshing());
    }

    /** Business mix: the newest full-year breakdown (segment, revenue, share, margin). */
    @Test
    public void businessMix() throws Exception {
        F10ZhuYinTouShiActivity a = open(f10("贵州茅台", "SH600519"), R.id.tv_tab_jyfx, F10ZhuYinTouShiActivity.class);
        shows(report("jyfx", "SH600519", null), () -> report(a));
    }

    /** Shareholders: holder counts (report day without dashes), top ten, top ten float, funds, executives' changes. */
    @Test
    public void shareholders() throws Exception {
        F10GuDongGaiKuangActivity a = open(f10("平安银行", "SZ000001"), R.id.tv_tab_gsgk, F10GuDongGaiKuangActivity.class);
        JsonObject r = standIn("gudongqingkuang/SZ000001.json").getAsJsonObject();
        List<List<String>> counts = fields(r.get("gudongrenshu"), "report_date", "ash_num", "a_average_hold_sum", "close_px",
                "a_average_hold_amount", "concentration");
        for (List<String> c : counts) c.set(0, c.get(0).replace("-", ""));
        shows(list(counts, fields(r.get("shidagudong"), "sh_list", "hold_sum", "pct_of_total_shares"),
                        fields(r.get("shidaliutong"), "sh_list", "hold_sum", "pct_of_total_shares"),
                        fields(r.get("jijingchigu"), "report_date", "fund_holding_num", "fund_holding_shares", "pct_of_float_share"),
                        fields(r.get("chigubiandong"), "date", "bdr", "bdsl", "cgjs", "bdyy")),
                () -> list(rows(a.findViewById(R.id.ll_gugongrenshu), 0), rows(a.findViewById(R.id.tab_gudong), 1),
                        rows(a.findViewById(R.id.tab_liutonggudong), 1), rows(a.findViewById(R.id.tab_jigouchigu), 1),
                        rows(a.findViewById(R.id.tab_gaoguanchigu), 1)));
    }

    /** Share capital: totals, the first three unlocks and the holder counts, days cut from their times. */
    @Test
    public void shareCapital() throws Exception {
        F10GuBenJieGouActivity a = open(f10("浦发银行", "SH600000"), R.id.tv_tab_gbjg, F10GuBenJieGouActivity.class);
        JsonObject r = standIn("gubenjiegou/SH600000.json").getAsJsonObject();
        shows(list(fields(r.getAsJsonObject("gubenjiegou"), "total_shares", "a_floats_shares", "b_floats_shares"),
                        fields(first(r.get("xianshoujiejin"), 3), "date/10", "jjgf", "zzgf"),
                        fields(r.get("gudongmingxi"), "report_date/10", "ash_num", "ash_inc_per", "a_average_hold_sum")),
                () -> list(text(a, R.id.tv_total, R.id.tv_a, R.id.tv_b), rows(a.findViewById(R.id.tab_xianshoujiejin), 1),
                        rows(a.findViewById(R.id.tab_gudongminxi), 1)));
    }

    /** Capital operations: securities and equity investments, financing, raised funds and their use. */
    @Test
    public void capitalOperations() throws Exception {
        F10ZiBenYunZuoActivity a = open(f10("浦发银行", "SH600000"), R.id.tv_tab_zjl, F10ZiBenYunZuoActivity.class);
        JsonObject r = standIn("zibenyunzuo/SH600000.json").getAsJsonObject();
        List<List<String>> use = new ArrayList<>();
        for (JsonElement g : r.getAsJsonArray("zijinshiyong")) {
            use.addAll(fields(g.getAsJsonObject().get("data"), "cnxmmc", "ntrje", "sfbgxm", "sjtrje", "sffhjd"));
        }
        shows(list(fields(r.getAsJsonObject("touzi").get("data"), "btzzqdm", "btzzqjc", "zbl", "cstzje"),
                        fields(r.getAsJsonObject("qitatouzi").get("data"), "scdxmc", "cstzje", "zbl", "qmzmjz"),
                        fields(r.get("rongzi"), "rzlb", "fxjg", "rzje", "sgr"),
                        Collections.singletonList(fields(r.getAsJsonObject("mujizijin"), "mjzjze", "bqsyje", "jlsyje")), use),
                () -> list(rows(a.findViewById(R.id.tab_touzi), 1), rows(a.findViewById(R.id.tab_other_touzi), 1),
                        rows(a.findViewById(R.id.tab_rongzi), 1), rows(a.findViewById(R.id.tab_muji), 1),
                        rows(a.findViewById(R.id.lv_shiyong), 0)));
    }

    /** Executives: the list (name, post, sex, born, education), then each one's profile. */
    @Test
    public void executives() throws Exception {
        F10GongSiGaoGuanActivity a = open(f10("贵州茅台", "SH600519"), R.id.tv_tab_gsgg, F10GongSiGaoGuanActivity.class);
        JsonObject r = standIn("gongsigaoguan/SH600519.json").getAsJsonObject();
        shows(list(fields(r.get("list"), "xm", "zw", "xb", "csrq", "xl"),
                        fields(r.get("details"), "xm", "zw", "rzsj", "xb", "csrq", "xl", "jl")),
                () -> list(rows(a.findViewById(R.id.lv_list), 0), rows(a.findViewById(R.id.lv_details), 0)));
    }

    /** Top-trader list: the two latest entries, each its day and reason, the five top buyers and sellers with totals. */
    @Test
    public void topTraders() throws Exception {
        F10LongHuBangDanActivity a = open(f10("浦发银行", "SH600000"), R.id.tv_tab_lhbd, F10LongHuBangDanActivity.class);
        List<Object> expected = new ArrayList<>();
        for (JsonElement e : first(standIn("longhubangdan/SH600000.json").getAsJsonObject().get("list"), 2)) {
            JsonObject item = e.getAsJsonObject();
            expected.add(fields(item, "date/10", "zdlx"));
            expected.add(list(a.getString(R.string.tv_top5_mairu), a.getString(R.string.tv_mairuzongji, item.get("mlze").getAsString())));
            expected.addAll(fields(item.get("mairu"), "yybmc", "mlje", "mcje"));
            expected.add(list(a.getString(R.string.tv_top5_maichu), a.getString(R.string.tv_maichuzongji, item.get("mcze").getAsString())));
            expected.addAll(fields(item.get("maichu"), "yybmc", "mlje", "mcje"));
        }
        shows(expected, () -> new ArrayList<Object>(rows(a.findViewById(R.id.ll_container), 0)));
    }

    /** Block trades: day, change, price, close, volume, amount, buyer and seller of each. */
    @Test
    public void blockTrades() throws Exception {
        F10DaZongJiaoYiActivity a = open(f10("平安银行", "SZ000001"), R.id.tv_tab_dzjy, F10DaZongJiaoYiActivity.class);
        shows(fields(standIn("dazongjiaoyi/SZ000001.json").getAsJsonObject().get("dazongjiaoyi"),
                        "date/10", "inc_per", "jg", "close_px", "cjl", "cjje", "mf", "mf2"),
                () -> cells(a.findViewById(R.id.list_view), R.id.tv_date, R.id.tv_zhangdie, R.id.tv_chengjiaojia,
                        R.id.tv_shoupanjia, R.id.tv_chengjiaoliang, R.id.tv_chengjiaoe, R.id.tv_mairu, R.id.tv_maichu));
    }
}
