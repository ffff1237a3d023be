// Stand-in for the QQ connect SDK's com.tencent.tauth.Tencent (Tencent's SDK is not served by any registry).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * The QQ sign-in service of one app id, holding the current session (open id and access token
 * with its expiry). This stand-in has no QQ client and no QQ account to sign in with: a login
 * answers the listener with onError at once and reports that nothing was started.
 */
public class Tencent {

    /** Error code given to a login that cannot be started. */
    public static final int ERROR_NO_QQ = -1;

    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;
    private long mExpiresAt;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    /** expiresIn: seconds from now that the token stays valid. */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /** True with an open id and a token that has not expired. */
    public boolean isSessionValid() {
        return mOpenId != null && mAccessToken != null && System.currentTimeMillis() < mExpiresAt;
    }

    /** @return 0 when a login was started; here ERROR_NO_QQ, after listener.onError */
    public int login(Activity activity, String scope, IUiListener listener) {
        return answerLogin(listener);
    }

    /** @return 0 when a login was started; here ERROR_NO_QQ, after listener.onError */
    public int login(Fragment fragment, String scope, IUiListener listener) {
        return answerLogin(listener);
    }

    private int answerLogin(IUiListener listener) {
        listener.onError(new UiError(ERROR_NO_QQ, "QQ is not available", "no QQ client for app " + mAppId));
        return ERROR_NO_QQ;
    }

    /**
     * Hands an activity result from a QQ login screen to listener. No login screen is started
     * here, so no result is one: returns false and leaves listener alone.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
