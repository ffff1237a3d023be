package com.android.frame.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.frame.R;
import com.android.frame.util.Dialogs;

public class BaseActivity extends AppCompatActivity {

    /**
     * Header colours: neutral, rise and fall.
     */
    public static final int GRAY = Color.parseColor("#d2d2d2");
    public static final int RED = Color.parseColor("#e7343a");
    public static final int GREEN = Color.parseColor("#1ba523");

    /**
     * Log tag: the simple name of the running subclass.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Tints the status bar; before Lollipop the bar keeps its colour.
     */
    public void setStatusColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Status bar height in pixels, 0 when the system does not report one.
     */
    public int getStatusBarSize() {
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    public void showProgress(String msg) {
        Dialogs.showProgress(this, msg);
    }

    public void hideProgress() {
        Dialogs.dismissProgress();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public Activity getContext() {
        return this;
    }

    public Application getAppContext() {
        return getApplication();
    }

    /**
     * Open hook for loading the screen's data; subclasses decide when to call it.
     */
    public void doRequest() {
    }

    /**
     * Adds a new instance of cls, with args, to the R.id.container view of the content layout.
     */
    public void addFragment(Class<? extends Fragment> cls, Bundle args) {
        Fragment fragment = Fragment.instantiate(this, cls.getName(), args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, cls.getSimpleName())
                .commit();
    }
}
