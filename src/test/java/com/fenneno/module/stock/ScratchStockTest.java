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

import java.util.ArrayList;

import service.dzh.model.Stock;

@RunWith(RobolectricTestRunner.class)
public class ScratchStockTest extends Launch {
    static void dump(View v, StringBuilder sb, String ind) {
        sb.append(ind).append(v.getClass().getSimpleName()).append(" ").append(v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "").append(v.getVisibility() == 0 ? "" : " vis=" + v.getVisibility());
        if (v instanceof TextView) sb.append(" '").append(((TextView) v).getText()).append("'");
        sb.append("\n");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb, ind + " ");
    }
    static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) { Launch.until(() -> true); Thread.sleep(50); }
    }
    static void show(String label, View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, sb, "");
        System.out.println(label + "\n" + sb);
    }
    FlashActivity boot() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        Launch.until(() -> Shadows.shadowOf(flash).peekNextStartedActivity() != null);
        Intent si = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(service.dzh.DzhClient.class, si).create().startCommand(0, 1);
        return flash;
    }

    @Test
    public void others() throws Exception {
        FlashActivity flash = boot();
        Intent it = new Intent(flash, StockActivity.class);
        it.putExtra("name", "银行"); it.putExtra("obj", "B$991021"); it.putExtra("type", 1);
        StockActivity block = Robolectric.buildActivity(StockActivity.class, it).setup().get();
        idle(4000);
        show("BLOCK", block.getWindow().getDecorView());
        block.findViewById(R.id.chart6).performClick();
        idle(500);
        android.widget.PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("POP " + pop);
        it = new Intent(flash, StockActivity.class);
        it.putExtra("name", "上证指数"); it.putExtra("obj", "SH000001"); it.putExtra("type", 2);
        StockActivity index = Robolectric.buildActivity(StockActivity.class, it).setup().get();
        idle(4000);
        show("INDEX", index.findViewById(R.id.fl_content));
        ArrayList<Stock> stocks = new ArrayList<>();
        stocks.add(new Stock("SH600000", "浦发银行"));
        stocks.add(new Stock("SZ000001", "平安银行"));
        it = new Intent(flash, StockPagerActivity.class);
        it.putExtra("stocks", stocks); it.putExtra("index", 0);
        StockPagerActivity pager = Robolectric.buildActivity(StockPagerActivity.class, it).setup().get();
        idle(4000);
        show("PAGER", pager.getWindow().getDecorView());
    }
}
