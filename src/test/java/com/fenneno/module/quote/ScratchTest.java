package com.fenneno.module.quote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest extends Launch {
    static void dump(View v, StringBuilder sb, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(ind).append(((TextView) v).getText()).append(" ").append(Integer.toHexString(((TextView) v).getCurrentTextColor())).append("\n");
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
    @Test
    public void scratch() throws Exception {
        MainActivity main = Launch.main();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Fragment[] fs = {new QuoteCNFragment(), new QuoteHQFragment()};
        for (int t = 0; t < fs.length; t++) {
            main.getSupportFragmentManager().beginTransaction().replace(R.id.container, fs[t]).commit();
            long end = System.currentTimeMillis() + 12000;
            while (System.currentTimeMillis() < end) { Launch.until(() -> true); Thread.sleep(50); }
            StringBuilder sb = new StringBuilder();
            dump(main.getWindow().getDecorView(), sb, "");
            System.out.println("SCREEN" + t + "\n" + sb);
            png(main, "x" + t);
        }
    }
}
