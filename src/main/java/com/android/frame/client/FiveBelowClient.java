package com.android.frame.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;

/**
 * File upload for WebViews before Android 5.0: the page's file input calls openFileChooser, a
 * chooser is started for FILECHOOSER_RESULTCODE, and the picked Uri comes back through
 * onActivityResult.
 */
public class FiveBelowClient extends BaseWebChromeClient {

    final Activity activity;
    ValueCallback<Uri> uploadMessage;

    public FiveBelowClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    @Override
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        openFileChooser((ValueCallback<Uri>) uploadMsg, acceptType, "");
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "image/*" : acceptType);
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Hands the picked Uri, or null when cancelled, to the waiting page.
     */
    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (uploadMessage == null) {
            return;
        }
        Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
        uploadMessage.onReceiveValue(result);
        uploadMessage = null;
    }
}
