package com.fenneno.module.f10;

import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.fenneno.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules the F10 screens rest on: choosing a report, a stock without data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class F10RulesTest extends F10Steps {

    /**
     * A year tab loads that year's latest report and enables only the periods the index lists for
     * it; a period button loads that period; a report type reloads the index and its newest report.
     */
    @Test
    public void reportYearPeriodAndType() throws Exception {
        F10CaiWuBaoBiaoActivity a = open(f10("贵州茅台", "SH600519"), R.id.tv_tab_cwbb, F10CaiWuBaoBiaoActivity.class);
        shows(report("zyzb", "SH600519", null), () -> report(a));
        settle();
        TabLayout years = a.findViewById(R.id.tab_year);
        ((ViewGroup) years.getChildAt(0)).getChildAt(1).performClick();
        shows(report("zyzb", "SH600519", "2022/q4"), () -> report(a));
        RadioGroup months = a.findViewById(R.id.rg_month);
        List<Boolean> enabled = new ArrayList<>();
        for (int i = 0; i < months.getChildCount(); i++) enabled.add(months.getChildAt(i).isEnabled());
        assertEquals(Arrays.asList(true, true, false, false), enabled);
        a.findViewById(R.id.btn_m9).performClick();
        shows(report("zyzb", "SH600519", "2022/q3"), () -> report(a));
        a.findViewById(R.id.btn_1).performClick();
        shows(report("lrb", "SH600519", null), () -> report(a));
        assertEquals(R.id.btn_m12, months.getCheckedRadioButtonId());
    }

    /** A stock the stand-in has no F10 data for: the shareholders screen says there is none. */
    @Test
    public void stockWithoutData() throws Exception {
        F10GuDongGaiKuangActivity a = open(f10("宁德时代", "SZ300750"), R.id.tv_tab_gsgk, F10GuDongGaiKuangActivity.class);
        shows(Collections.singletonList("暂无可用数据"), () -> texts(a.findViewById(R.id.progressLayout)));
    }

    /** Lets answers still on their way (the first load asks twice) arrive before the next choice. */
    static void settle() {
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
    }
}
