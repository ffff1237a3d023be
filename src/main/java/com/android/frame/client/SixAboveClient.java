package com.android.frame.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * File upload for WebViews on Android 6.0 and later: onShowFileChooser starts the chooser the
 * page's file input describes (its accept types) for FILECHOOSER_RESULTCODE; the picked Uris come
 * back through onActivityResult.
 */
@TargetApi(Build.VERSION_CODES.M)
public class SixAboveClient extends BaseWebChromeClient {

    final Activity activity;
    ValueCallback<Uri[]> filePathCallback;

    public SixAboveClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // A chooser still pending gets null, so the WebView can open a new one.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILECHOOSER_RESULTCODE);
        return true;
    }

    /**
     * Hands the picked Uris, or null when cancelled, to the waiting page.
     */
    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }
}
