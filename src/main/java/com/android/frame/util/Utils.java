package com.android.frame.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

public final class Utils {

    /**
     * What Android reports for the Wi-Fi MAC address when the real one is hidden.
     */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    private Utils() {
    }

    /**
     * The wlan0 hardware address as upper-case AA:BB:CC:DD:EE:FF, or 02:00:00:00:00:00 when it
     * cannot be read.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Trace.e(e);
        }
        return DEFAULT_MAC;
    }

    /**
     * The device id: Settings.Secure.ANDROID_ID.
     */
    public static String getUDID(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Puts text on the clipboard as plain text.
     */
    public static void copy(Context ctx, String text) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
