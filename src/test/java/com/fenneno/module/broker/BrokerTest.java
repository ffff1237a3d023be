package com.fenneno.module.broker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrokerTest extends Launch {

    static View row(RecyclerView list, String name) {
        Launch.until(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) return true;
            }
            return false;
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (name.equals(((TextView) v.findViewById(R.id.tv_name)).getText().toString())) return v;
        }
        return null;
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = Launch.main();
        main.findViewById(R.id.tab_trade).performClick();
        Launch.until(() -> main.findViewById(R.id.lv_broker) != null);
        RecyclerView list = main.findViewById(R.id.lv_broker);
        System.out.println("LIST VISIBLE " + main.findViewById(R.id.fl_trade_broker_list).isShown());
        row(list, "国泰君安").performClick();
        Launch.until(() -> true);
        WebView web = main.findViewById(R.id.web_view);
        System.out.println("URL " + shadowOf(web).getLastLoadedUrl());
        System.out.println("TITLE " + ((TextView) main.findViewById(R.id.toolbar_title)).getText());
        for (int mode = 1; mode <= 3; mode++) {
            MainActivity.startTrade(main, "SH600000", mode);
            MainActivity m2 = Launch.next(main, MainActivity.class);
            Launch.until(() -> true);
            System.out.println("MODE " + mode + " URL " + shadowOf((WebView) m2.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
        main.findViewById(R.id.tab_user).performClick();
        Launch.until(() -> true);
        main.findViewById(R.id.btn_kaihu).performClick();
        BrokerOpenActivity open = Launch.next(main, BrokerOpenActivity.class);
        RecyclerView ol = open.findViewById(R.id.lv_broker);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        row(ol, "长城证券");
        for (int i = 0; i < ol.getChildCount(); i++) {
            View v = ol.getChildAt(i);
            System.out.println("ROW " + ((TextView) v.findViewById(R.id.tv_name)).getText() + " / " + ((TextView) v.findViewById(R.id.tv_num)).getText() + " " + v.findViewById(R.id.tv_num).isShown());
        }
        for (String n : new String[]{"太平洋证券", "国泰君安", "长城证券"}) {
            row(ol, n).performClick();
            android.content.Intent i = shadowOf(open).getNextStartedActivity();
            System.out.println("OPEN " + n + " -> " + i.getComponent().getClassName() + " " + i.getExtras());
        }
    }
}
