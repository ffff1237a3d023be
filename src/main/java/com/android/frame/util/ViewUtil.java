/*
 * Converts between dp, sp and pixels using the context's display metrics, and hides or toggles the
 * soft keyboard.
 */
package com.android.frame.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtil {

    public static int dpToPx(Context context, int dp) {
        // The float result is truncated, not rounded: 3 dp at density 1.5 gives 4.5, returned as
        // 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, context.getResources().getDisplayMetrics());
    }

    /**
     * The input is treated as pixels: 90 at density 3.0 gives 30.0.
     */
    public static float pxToDp(Context context, int dp) {

        return dp / context.getResources().getDisplayMetrics().density;
    }

    public static void closeInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // isActive reports whether some view is the current input target, not whether the keyboard
        // is visible; hiding uses the given view's window token.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void toggleSoftInput(Context context, View etInput) {
        etInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling means a keyboard that is already open gets hidden rather than kept.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
