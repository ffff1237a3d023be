/*
 * A WebChromeClient base whose file-chooser hooks and activity-result callbacks all do nothing, so
 * any chooser behaviour has to come from a subclass; onShowFileChooser claims the request without
 * answering it.
 */
package com.android.frame.client;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class BaseWebChromeClient extends WebChromeClient {

    public static final int FILECHOOSER_RESULTCODE = 10000;

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }

    /**
     * Returning true tells WebView the app will answer through filePathCallback, and this body
     * never calls it, so any reply has to come from an override.
     */
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return true;
    }

    public void onActivityResult(int resultCode, Intent data) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Context ctx) {
    }

    public void onActivityResultInternal(int resultCode, Intent data) {
    }
}
