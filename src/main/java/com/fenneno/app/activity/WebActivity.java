/*
 * Opens a web page whose title and address arrive as the intent extras "title" and "url":
 * startOpenAccount writes them and onCreate reads them back before loading. The toolbar shows an
 * up arrow because getDisplayHomeAsUpEnabled returns true.
 */
package com.fenneno.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenneno.app.R;

/**
 * Shows a web page under a title, e.g. a broker's open-account page. Links open in the same view.
 */
public class WebActivity extends AbsActivity {

    public static final String TAG = WebActivity.class.getSimpleName();

    /**
     * Callers pass the page title and address; the extra keys here must match the ones onCreate
     * reads.
     */
    public static void startOpenAccount(Context ctx, String title, String url) {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setTitle(getIntent().getStringExtra("title"));

        WebView webView = (WebView) findViewById(R.id.web_view);
        // JavaScript and DOM storage are switched on before loadUrl, so the first page already
        // runs with them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
