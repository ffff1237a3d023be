package com.android.frame.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import com.android.frame.R;

public class Dialogs {

    /**
     * One dialog shared by all callers; a reused dialog keeps its first context, hint and theme.
     */
    private static ProgressDialog loading;

    public static void dismissProgress() {
        try {
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            // Cleared even when not showing, so the next showProgress builds a fresh dialog for
            // its new context.
            loading = null;
        } catch (Exception e) {

        }
    }

    public static void showProgress(Context ctx){
        showProgress(ctx,"");
    }

    public static void showProgress(Context ctx,String hint){
        showProgress(ctx,hint, R.style.CustomDialog);
    }

    public static void showProgress(Context ctx, String hint, int theme) {
        try {
            if (loading == null) {
                loading = new ProgressDialog(ctx, theme);
                loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                if (!TextUtils.isEmpty(hint)) {
                    loading.setMessage(hint);
                }
            }
            // Back press dismisses it, but loading stays non-null until dismissProgress runs.
            // Errors such as a gone window drop the cached dialog so the next call builds a new one.
            loading.setCancelable(true);
            loading.show();
        } catch (Exception e) {
            loading = null;
        }
    }

}
