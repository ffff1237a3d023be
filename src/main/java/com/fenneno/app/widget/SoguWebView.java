package com.fenneno.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that keeps the .js files its pages load in the app's cache directory and serves them
 * from there on later loads (see SoguWebViewClient).
 */
public class SoguWebView extends WebView {

    public static final String TAG = SoguWebView.class.getSimpleName();

    public SoguWebView(Context context) {
        super(context);
        init();
    }

    public SoguWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new SoguWebViewClient(getContext().getCacheDir().getAbsolutePath()));
    }
}
