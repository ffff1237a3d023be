package com.android.frame.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebChromeClient;

/**
 * File upload for WebViews on Android 6.0 and later: as FiveAboveClient, but the chooser is the
 * one the page's file input describes (its accept types).
 */
@TargetApi(Build.VERSION_CODES.M)
public class SixAboveClient extends FiveAboveClient {

    public SixAboveClient(Activity activity) {
        super(activity);
    }

    @Override
    Intent chooser(WebChromeClient.FileChooserParams fileChooserParams) {
        return Intent.createChooser(fileChooserParams.createIntent(), "选择文件");
    }
}
