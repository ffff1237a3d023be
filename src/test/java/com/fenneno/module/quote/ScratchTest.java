package com.fenneno.module.quote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import service.dzh.DzhClient;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest extends Launch {
    static void dump(View v, StringBuilder sb, String ind) {
        if (v instanceof TextView) sb.append(ind).append(v.getClass().getSimpleName()).append(" ").append(((TextView) v).getText()).append(" ").append(Integer.toHexString(((TextView) v).getCurrentTextColor())).append("\n");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb, ind + " ");
    }
    static void png(MainActivity main, String name) throws Exception {
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/quote-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.POSTING)
    public void onMsg(com.android.frame.net.WebSocketMessage m) { System.out.println(System.currentTimeMillis()%100000 + " WSOUT " + m.getData()); }
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.POSTING)
    public void onEv(com.android.frame.net.WebSocketEvent m) { System.out.println(System.currentTimeMillis()%100000 + " WSIN " + m.getState() + " " + (m.getData() == null ? null : m.getData().substring(0, Math.min(300, m.getData().length())))); }
    static void threads() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            StringBuilder b = new StringBuilder("THREAD " + e.getKey().getName() + " " + e.getKey().getState() + "\n");
            for (int i = 0; i < Math.min(25, e.getValue().length); i++) b.append("    ").append(e.getValue()[i]).append("\n");
            System.out.println(b);
        }
    }
    @Test
    public void scratch() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity main = Launch.main();
        System.out.println("CLOCK0 " + android.os.SystemClock.uptimeMillis());
        com.android.frame.util.BusProvider.getInstance().register(this);
        Intent si = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("SERVICE " + si);
        Robolectric.buildService(DzhClient.class, si).create().startCommand(0, 1);
        final Thread mainThread = Thread.currentThread();
        Thread wd = new Thread(() -> { for (int i = 0; i < 12; i++) { try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
            StackTraceElement[] st = mainThread.getStackTrace(); StringBuilder b = new StringBuilder("MAINSTACK " + System.currentTimeMillis()%100000 + "\n");
            for (int k = 0; k < Math.min(60, st.length); k++) b.append("    ").append(st[k]).append("\n"); System.out.println(b); } });
        wd.setDaemon(true); wd.start();
        ((RadioGroup) main.findViewById(R.id.rg_tab)).getChildAt(1).performClick();
        long end = System.currentTimeMillis() + 5000; boolean dumped = false;
        while (System.currentTimeMillis() < end) { long a = System.currentTimeMillis(); Launch.until(() -> true); long b = System.currentTimeMillis(); if (b - a > 100) System.out.println("SLOWIDLE " + (b - a)); Thread.sleep(50); if (!dumped && end - System.currentTimeMillis() < 2500) { dumped = true; threads(); } }
        System.out.println(System.currentTimeMillis()%100000 + " LOOPEND");
        System.out.println("CLOCK1 " + android.os.SystemClock.uptimeMillis());
        StringBuilder sb = new StringBuilder();
        dump(main.getWindow().getDecorView(), sb, "");
        System.out.println("SCREEN0\n" + sb);
        png(main, "0");
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        for (int t = 1; t < 6; t++) {
            tabs.getTabAt(t).select();
            end = System.currentTimeMillis() + 4000;
            while (System.currentTimeMillis() < end) { Launch.until(() -> true); Thread.sleep(50); }
            sb = new StringBuilder();
            dump(main.getWindow().getDecorView(), sb, "");
            System.out.println("SCREEN" + t + "\n" + sb);
            png(main, "" + t);
        }
    }
}
