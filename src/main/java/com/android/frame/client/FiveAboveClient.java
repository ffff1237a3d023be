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
 * File upload for WebViews on Android 5.x: onShowFileChooser starts an image chooser for
 * FILECHOOSER_RESULTCODE, and the picked Uris come back through onActivityResult.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FiveAboveClient extends BaseWebChromeClient {

    final Activity activity;
    ValueCallback<Uri[]> filePathCallback;

    public FiveAboveClient(Activity activity) {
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
        activity.startActivityForResult(chooser(fileChooserParams), FILECHOOSER_RESULTCODE);
        return true;
    }

    /**
     * An image chooser; the page's accept types are not read.
     */
    Intent chooser(WebChromeClient.FileChooserParams fileChooserParams) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        return Intent.createChooser(intent, "选择图片");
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
