package com.android.frame.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void dial(Context ctx, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
