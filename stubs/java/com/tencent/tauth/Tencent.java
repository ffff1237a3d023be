// Stand-in for the QQ connect SDK's com.tencent.tauth.Tencent (Tencent's SDK is not served by any registry).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The QQ sign-in service of one app id, holding the current session (open id and access token
 * with its expiry). This stand-in has no QQ client: a login answers at once as the one QQ account
 * of this device that agreed, with the account's open id and a new access token that it issues.
 */
public class Tencent {

    /** Seconds an issued access token stays valid. */
    static final long TOKEN_LIFETIME = 90L * 24 * 3600;

    private final String mAppId;
    /** The device's QQ account as this app id sees it. */
    private final String mAccountOpenId = newId();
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

    /** @return 0: the login was started; listener hears its end */
    public int login(Activity activity, String scope, IUiListener listener) {
        return answerLogin(listener);
    }

    /** @return 0: the login was started; listener hears its end */
    public int login(Fragment fragment, String scope, IUiListener listener) {
        return answerLogin(listener);
    }

    /** Signs the account in: holds the new session and hands listener {openid, access_token, expires_in}. */
    private int answerLogin(IUiListener listener) {
        setOpenId(mAccountOpenId);
        setAccessToken(newId(), String.valueOf(TOKEN_LIFETIME));
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", mOpenId);
            answer.put("access_token", mAccessToken);
            answer.put("expires_in", String.valueOf(TOKEN_LIFETIME));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(answer);
        return 0;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    /**
     * Hands an activity result from a QQ login screen to listener. No login screen is started
     * here, so no result is one: returns false and leaves listener alone.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
