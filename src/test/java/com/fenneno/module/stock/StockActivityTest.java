package com.fenneno.module.stock;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.activity.FlashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StockActivityTest extends Launch {
    static void dump(View v, StringBuilder sb, String ind) {
        sb.append(ind).append(v.getClass().getSimpleName()).append(" ").append(v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "").append(v.getVisibility() == 0 ? "" : " vis=" + v.getVisibility());
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
        sb.append("\n");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb, ind + " ");
    }

    @Test
    public void quote() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        Launch.until(() -> Shadows.shadowOf(flash).peekNextStartedActivity() != null);
        Intent si = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(service.dzh.DzhClient.class, si).create().startCommand(0, 1);
        Intent it = new Intent(flash, StockActivity.class);
        it.putExtra("name", "浦发银行"); it.putExtra("obj", "SH600000"); it.putExtra("cn", true);
        StockActivity stock = Robolectric.buildActivity(StockActivity.class, it).setup().get();
        Launch.until(() -> !"--".equals(((TextView) stock.findViewById(R.id.tv_zuixinjia)).getText().toString()));
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) { Launch.until(() -> true); Thread.sleep(50); }
        for (int id : new int[]{R.id.chart2, R.id.chart3}) {
            stock.findViewById(id).performClick();
            end = System.currentTimeMillis() + 4000;
            while (System.currentTimeMillis() < end) { Launch.until(() -> true); Thread.sleep(50); }
            StringBuilder sb = new StringBuilder();
            dump(stock.findViewById(R.id.chart_content), sb, "");
            System.out.println("SCREEN " + id + "\n" + sb);
        }
        android.support.design.widget.TabLayout tabs = stock.findViewById(R.id.tabs);
        for (int t = 1; t < 5; t++) {
            tabs.getTabAt(t).select();
            end = System.currentTimeMillis() + 4000;
            while (System.currentTimeMillis() < end) { Launch.until(() -> true); Thread.sleep(50); }
            StringBuilder sb = new StringBuilder();
            dump(stock.findViewById(R.id.flContent), sb, "");
            System.out.println("TAB " + t + "\n" + sb);
        }
    }
}
