/*
 * Sends a call identifier to the server as a form POST and retries the same request when it fails.
 * getInstence lazily builds one shared AsyncHttpClient, pointed at a proxy when the JVM property
 * http.proxyHost is set. fetchCallUuId uses that client, and its response handler either logs the
 * reply's error_no or calls fetchCallUuId again. The static callIdCount is the state that ties
 * these retries together.
 */
package com.pingan.paphone.utils;

import android.content.Context;
import android.util.Log;

import com.pingan.paphone.GlobalConstants;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;

public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static AsyncHttpClient httpClient;

    public static AsyncHttpClient getInstence(Context context) {

        if (httpClient == null) {

            httpClient = new AsyncHttpClient();
            String p = System.getProperty("http.proxyHost");
            // The port comes from the http.proxyPort system property and falls back to 80 when
            // that property is absent or not a number.
            if (p != null) httpClient.setProxy(p, Integer.getInteger("http.proxyPort", 80));

        }

        return httpClient;

    }



    /**
     * Retry counter shared by every fetchCallUuId call and reset to 0 by any success or when
     * retries run out, so
     * concurrent saves share one retry budget.
     */
    static int callIdCount = 0;

    /**
     * 保存呼叫号到平台，失败时重试。
     */
    public static void fetchCallUuId(final Context mContext, String flowSN, String tokenKey,
                                     String channelId) {

        if (httpClient == null) {
            httpClient = getInstence(mContext);
        }

        LogM.d(TAG, " fetchCallUuId start -- user_id=" + GlobalConstants.user_id);

        RequestParams params = new RequestParams();

        try {
            params.put("funcNo", "700010");
            params.put("user_id", GlobalConstants.user_id);
            params.put("flow_sn", flowSN);
            params.put("token_key", tokenKey);
            params.put("channel_id", channelId);
            LogM.d(TAG, "fetchCallUuId---params=" + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The post is asynchronous, so this method returns at once and the result arrives later in
        // one of the two callbacks.
        httpClient.post(GlobalConstants.serverPath, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] content) {
                        String strBody = new String(content);
                        callIdCount = 0;

                        try {
                            JSONObject jsonObject = new JSONObject(strBody);
                            // A reply without an error_no key throws JSONException here, so it is
                            // logged as a parse failure just like malformed JSON.
                            String error_no = jsonObject.getString("error_no");

                            LogM.d(TAG, "error_no=" + error_no);
                        } catch (JSONException e) {
                            LogM.d(TAG, "fetchCallUuId-->呼叫号ee保存-->结果json解析失败。");
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] content, Throwable error) {

                        String strBody = "";

                        // A failure can arrive with no body, for example when no response was
                        // received, so null content becomes an empty string instead of being
                        // passed to new String.
                        if (content == null) {

                            strBody = "";

                        } else {

                            strBody = new String(content);

                        }

                        Log.e("debugtag", "fetchCallUuId onFailure" + strBody);
                        // The count is checked before it is incremented, so it retries at counts 0
                        // through 5. That gives six retries before the seventh failure, at count
                        // 6, logs and stops.
                        if (callIdCount <= 5) {
                            callIdCount = callIdCount + 1;
                            LogM.e(TAG,
                                    "fetchCallUuId---呼叫号保存重试 callIdCount="
                                            + callIdCount);
                            // Each retry rebuilds the parameters, so GlobalConstants.user_id is
                            // read again at retry time rather than reused from the first attempt.
                            fetchCallUuId(mContext, flowSN, tokenKey, channelId);
                        } else {
                            LogM.e(TAG, "fetchCallUuId---呼叫号保存重试5次均失败。");
                            callIdCount = 0;
                        }

                    }
                });

    }
}
