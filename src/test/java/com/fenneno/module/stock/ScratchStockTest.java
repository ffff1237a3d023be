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
        com.fenneno.app.activity.MainActivity main = Launch.main();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        String[][] cases = {{"腾讯控股", "HK00700", "1"}, {"道琼斯", "IXDJIA", "2"}, {"苹果", "NSAAPL", "c"}, {"沪深300期货", "SFIF0001", "q"}, {"美元人民币", "FXUSDCNY", "2"}};
        for (String[] c : cases) {
            if (c[2].equals("c")) StockActivity.startComm(main, c[0], c[1]);
            else if (c[2].equals("q")) StockActivity.startQihuo(main, c[0], c[1]);
            else StockActivity.start(main, c[0], c[1], Integer.parseInt(c[2]));
            StockActivity st = Launch.next(main, StockActivity.class);
            idle(3000);
            st.findViewById(R.id.chart3).performClick();
            idle(3000);
            show("CASE " + c[1], st.findViewById(R.id.root));
        }
    }
}
