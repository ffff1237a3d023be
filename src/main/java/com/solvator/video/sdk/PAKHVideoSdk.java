/*
 * Static entry point that prepares shared configuration in GlobalConstants and launches the video
 * screen. setEnv writes environment URLs and credentials, and queryConfig then fills the service
 * settings from the server. checkChannel runs queryConfig and decides authorization, recording
 * channelId, userId and isChannelPassed in static fields. openVideo reads those fields together
 * with SERVICE_URL_TYPE to choose and start one of two activities. The expected order is setEnv,
 * then checkChannel (waiting for its callback), then openVideo.
 */
package com.solvator.video.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.openacc.core.Head;
import com.openacc.util.HttpClientUtil;
import com.pingan.paphone.GlobalConstants;
import com.pingan.paphone.VideoActivity;
import com.pingan.paphone.VideoActivityNew;
import com.pingan.paphone.utils.HttpUtils;
import com.pingan.paphone.utils.SharedPrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;

public class PAKHVideoSdk {
	private static final String TAG = "PAKHVideoSdk";

	// 环境标志：用户验收测试(内部)
	public static final int UAT_IN = 1;
	// 环境标志：用户验收测试(外部)
	public static final int UAT_OUT = 2;
	// 环境标志：测试环境
	public static final int FAT = 0;
	// 环境标志：生产环境
	public static final int PRO = 3;

	/**
	 * Key names and a result code for reporting results back to the caller; none of them is
	 * referenced inside this class.
	 */
	public static final String RET_ERROR_CODE = "pakh_video_sdk_error_code";
	public static final String RET_ERROR_MSG = "pakh_video_sdk_error_msg";
	public static final String RET_SIP_MSG = "pakh_video_sdk_sip_msg";
	public static final int RESULT_CODE = 1052688;

	/**
	 * Set only by the checkChannel paths. openVideo refuses to start when this is false and the
	 * intent carries no ownerId.
	 */
	private static boolean isChannelPassed = false;
	private static String userId = null;
	public static String channelId = null;

	/**
	 * Stores the last value passed to setEnv. GlobalConstants URLs change only when setEnv runs,
	 * not when this field is assigned directly.
	 */
	public static int env = UAT_OUT;

	/**
	 * 设置目标环境
	 * 		<p><b>注意：需在方法{@link #queryConfig(Context, String, QueryConfigCallback)}调用之前调用该方法</b></p>
	 * @param env
	 * 		目标环境，必须为{@link #UAT_IN}、{@link #UAT_OUT}、{@link #FAT}或{@link #PRO}
	 */
	public static void setEnv(int env) {
		// An unknown value is still stored, but the switch falls to default and leaves every
		// environment URL and credential as it was.
		PAKHVideoSdk.env = env;
		switch (env) {
		case FAT:
			GlobalConstants.SERVICE_URL = "http://fat.stock-test.example:30074/papp/oas/oas_video_queue.getServiceConfig";
			GlobalConstants.serverPath = "http://fat.stock-test.example:30074/ydkh/servlet/json";
			GlobalConstants.MCP_URL_PRE = "http://203.0.113.10:8090/eim-mcp-portal/";
			GlobalConstants.Connected_Video_Flag_URL = "http://fat.stock-test.example:30074/papp/oas/oas_video_queue.connectedVideoFlag";
			GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_FAT;
			GlobalConstants.OPENACC_APP_SECRET = GlobalConstants.OPENACC_APP_SECRET_FAT;
			GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_FAT;
			GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_FAT;
			break;
		case UAT_IN:
			GlobalConstants.SERVICE_URL = "https://uat.stock-test.example/papp/oas/oas_video_queue.getServiceConfig";
			GlobalConstants.serverPath = "https://uat.stock-test.example/ydkh/servlet/json";
			GlobalConstants.MCP_URL_PRE = "http://203.0.113.10:8090/eim-mcp-portal/";
			GlobalConstants.Connected_Video_Flag_URL = "https://uat.stock-test.example/papp/oas/oas_video_queue.connectedVideoFlag";
			GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_UAT;
			GlobalConstants.OPENACC_APP_SECRET = GlobalConstants.OPENACC_APP_SECRET_UAT;
			GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_UAT;
			GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_UAT;
			break;
		case UAT_OUT:
			GlobalConstants.SERVICE_URL = "https://uat.stock-test.example/papp/oas/oas_video_queue.getServiceConfig";
			GlobalConstants.serverPath = "https://uat.stock-test.example/ydkh/servlet/json";
			GlobalConstants.MCP_URL_PRE = "http://203.0.113.10:8090/eim-mcp-portal/";
			GlobalConstants.Connected_Video_Flag_URL = "https://uat.stock-test.example/papp/oas/oas_video_queue.connectedVideoFlag";
			GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_UAT;
			GlobalConstants.OPENACC_APP_SECRET = GlobalConstants.OPENACC_APP_SECRET_UAT;
			GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_UAT;
			GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_UAT;
			break;
		case PRO:
			GlobalConstants.SERVICE_URL = "https://prod.broker.example/papp/oas/oas_video_queue.getServiceConfig";
			GlobalConstants.serverPath = "https://prod.broker.example/ydkh/servlet/json";
			GlobalConstants.MCP_URL_PRE = "https://mcp.broker.example/eim-mcp-portal/";
			GlobalConstants.Connected_Video_Flag_URL = "https://prod.broker.example/papp/oas/oas_video_queue.connectedVideoFlag";
			GlobalConstants.OPENACC_APP_ID = GlobalConstants.OPENACC_APP_ID_PRO;
			GlobalConstants.OPENACC_APP_SECRET = GlobalConstants.OPENACC_APP_SECRET_PRO;
			GlobalConstants.OPENACC_CHECK_CHANNEL_URL = GlobalConstants.OPENACC_CHECK_CHANNEL_URL_PRO;
			GlobalConstants.OPENACC_SAVE_HANGUP_URL = GlobalConstants.OPENACC_SAVE_HANGUP_URL_PRO;
			break;
		default:
			break;
		}

        // These are rebuilt after the switch from whatever MCP_URL_PRE now holds, so they follow
        // the prefix even when the default branch was taken.
        GlobalConstants.MCP_URL_Old = GlobalConstants.MCP_URL_PRE
                + "common/clientInit.do";
        GlobalConstants.Release_Extension_Url_Old = GlobalConstants.MCP_URL_PRE
                + "common/releaseExtension.do";
        GlobalConstants.Refresh_Url_Old = GlobalConstants.MCP_URL_PRE
                + "common/registExtension.do";
        GlobalConstants.SAVE_VOICE_URL_Old = GlobalConstants.MCP_URL_PRE
                + "common/call.do";
        GlobalConstants.GET_QUEUE_INFO_URL_Old = GlobalConstants.MCP_URL_PRE
                + "common/queryQueueInfo.do";

	}

	private interface QueryConfigCallback {
		void onFinished();
	}

	/**
	 * 查询服务的配置信息
	 * @param context
	 * 		Context
	 * @param channelId
	 * 		应用的渠道号
	 * @param callback
	 * 		回调函数
	 */
	public static void queryConfig(final Context context, String channelId, final QueryConfigCallback callback) {
		// The callback runs from the HTTP handler, so it fires after this method has already
		// returned.
		RequestParams params = new RequestParams();
        params.put("source", "0");
		params.put("channelId", channelId);
        HttpUtils.getInstence(context).post(GlobalConstants.SERVICE_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                try {
                    Log.e(TAG, content);
                    JSONObject jobj = new JSONObject(content);
                    // This is read before responseCode is checked, but every failure path below
                    // forces it back to "0". In that case openVideo falls back to the older
                    // activity.
                    GlobalConstants.SERVICE_URL_TYPE = jobj.optString("serviceUrlType", "0");
                    if ("0".equals(jobj.getString("responseCode"))) {
                        // These polling and logging settings are read only for service type "1".
                        if ("1".equals(GlobalConstants.SERVICE_URL_TYPE)) {
                            GlobalConstants.Abandoned_Queue_Url = jobj
                                    .getString("abandonedQueueUrl");
                            GlobalConstants.Polling_Extension_Url = jobj
                                    .getString("pollingExtensionUrl");
                            GlobalConstants.Add_Log_Url = jobj.getString("addLogUrl");
                            GlobalConstants.sipHearBeatMax = jobj
                                    .getInt("sipHearBeatMax");
                            GlobalConstants.sipHearBeatMin = jobj
                                    .getInt("sipHearBeatMin");
                            GlobalConstants.Add_Log_Url = jobj.getString("addLogUrl");
                        }
                        // getString and getInt throw on a missing key. Fields assigned before the
                        // throw keep their new values, later ones keep their old values, and the
                        // catch resets the type to "0".
                        GlobalConstants.GET_QUEUE_INFO_URL = jobj.getString("mcpQueueInfoUrl");
                        GlobalConstants.Refresh_Url = jobj.getString("refreshUrl");
                        GlobalConstants.MCP_URL = jobj.getString("getExtensionUrl");
                        GlobalConstants.Release_Extension_Url = jobj
                                .getString("releaseExtensionUrl");
                        GlobalConstants.SAVE_VOICE_URL = jobj.getString("mcpCallUrl");
                        GlobalConstants.callto = jobj.getString("videoCalled");
                        GlobalConstants.setCustomType = jobj.getString("setCustomType");
                        GlobalConstants.systemId = jobj.getString("systemId");
                        GlobalConstants.registerTryNum = jobj.getInt("registerTryNum");
                        GlobalConstants.registerInterval = jobj
                                .getInt("registerInterval");
                        GlobalConstants.picompressionMin = jobj.getInt("picompressionMin");
                        GlobalConstants.occupiedInterval = jobj.getInt("occupiedInterval");
                    } else {
                        GlobalConstants.SERVICE_URL_TYPE = "0";
                    }
                } catch (JSONException e) {
                    GlobalConstants.SERVICE_URL_TYPE = "0";
                    e.printStackTrace();
                } finally {
                    // The finally block ensures the caller is notified on the success path even
                    // after a parse error.
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// responseBody may be null on failure, so it is turned into an empty string before
				// being appended to the log.
				String errMsg = responseBody == null ? "" : new String(responseBody);
				Log.e(TAG, "获取服务地址失败，" + "失败原因：" + error.getMessage()+errMsg);
                GlobalConstants.SERVICE_URL_TYPE = "0";
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });

	}

	public interface CheckChannelCallback {
        /**
         * 鉴权通过时回调该方法
         */
        void checkPassed();

        /**
         * 鉴权不通过时回调该方法
         */
        void checkFailed();
	}

	/**
	 * 鉴权接口，调用方法{@link #openVideo(Activity, Intent, int)}之前必须调用该方法。
     * <p><b>注意：判断环境{@link #setEnv(int)}的方法需在该方法调用之前调用。</b></p>
     * <p>
     *     在接收到{@link CheckChannelCallback#checkPassed()}后才能调用方法
     *     {@link #openVideo(Activity, Intent, int)}，否则会弹出 Toast 以提示需要鉴权
     * </p>
	 * @param context
     * @param channelId
     *          证券公司（代理商）的唯一标识码
     * @param userId
     *          用户证券账户
	 * @param callback
	 *            回调对象，在鉴权通过或不通过时会回调该对象的相应方法
	 */
    public static void checkChannel(final Context context, String channelId, String userId, CheckChannelCallback callback) {
        // Stored before the asynchronous lookup so that openVideo can use them once the check has
        // passed.
        PAKHVideoSdk.userId = userId;
        PAKHVideoSdk.channelId = channelId;
        queryConfig(context, channelId, new QueryConfigCallback() {

            @Override
            public void onFinished() {
                // Reports a pass as soon as the config lookup ends, whether that lookup succeeded
                // or failed.
                isChannelPassed = true;
                callback.checkPassed();
            }
        });
    }

    /**
	 * 鉴权接口，调用方法{@link #openVideo(Activity, Intent, int)}之前必须调用该方法。
     * <p><b>注意：判断环境{@link #setEnv(int)}的方法需在该方法调用之前调用。</b></p>
     * <p>
     *     在接收到{@link CheckChannelCallback#checkPassed()}后才能调用方法
     *     {@link #openVideo(Activity, Intent, int)}，否则会弹出 Toast 以提示需要鉴权
     * </p>
	 * @param context
     * @param appId
     *          开放平台 app id，为空时不做任何处理
     * @param userId
     *          用户证券账户
     * @param channelId
     *          证券公司（代理商）的唯一标识码
     * @param channelIds
     *          证券公司（代理商）的唯一标识码列表，查询鉴权列表时使用
     * @param packageName
     *          渠道编码（channel_code）
	 * @param callback
	 *            回调对象，在鉴权通过或不通过时会回调该对象的相应方法
	 */
	public static void checkChannel(final Context context, final String appId, final String userId, final String channelId, final String[] channelIds, final String packageName, final CheckChannelCallback callback) {
		// An empty appId returns at once without any callback, and isChannelPassed keeps its
		// previous value.
		if (TextUtils.isEmpty(appId)) {
			return;
		}

		PAKHVideoSdk.userId = userId;
		PAKHVideoSdk.channelId = channelId;
		queryConfig(context, channelId, new QueryConfigCallback() {

			@Override
			public void onFinished() {
				// The default of 0 makes the very first call always refresh. For example, if the
				// last stored check is 23 hours old (82800000 ms), the cached list is used
				// instead.
				Long lastCheckChannelTime = (Long)SharedPrefUtils.getValue(context, "config", "lastCheckChannelTime", 0L);

				// 距上次鉴权超过一天才重新请求，否则使用缓存的鉴权结果
				if (System.currentTimeMillis() - lastCheckChannelTime > 86400000) {
					// HttpClientUtil.sendPostRequest returns the response string directly, so the
					// request runs on a new thread, and the callbacks below fire on that thread.
					new Thread(){
						@Override
						public void run() {
							// Joins the ids with "-", for example {"A","B","C"} gives "A-B-C". An
							// empty array gives an empty string, and a null array throws here and
							// is reported as checkFailed.
							StringBuffer channelIdsS = new StringBuffer();
							for (int i = 0; i < channelIds.length; i++) {
								channelIdsS.append(channelIds[i]);
								if (i != channelIds.length - 1) {
									channelIdsS.append("-");
								}
							}
							Map<String, String> header = new HashMap<String, String>();
							header.put("accessSign", "OpenID");
							header.put("Content-Type", "application/json");

							try {
								JSONObject bodyJson=new JSONObject();
								bodyJson.put("channel_ids", channelIdsS.toString());
								bodyJson.put("app_id", appId);
								bodyJson.put("channel_code", packageName);
								bodyJson.put("source", "2");
								String bodyParam = bodyJson.toString();
								// Wraps the JSON body in the signed head/body envelope. The body
								// text must not change after this point, because the signature
								// covers it.
								String reqStr = formatRequestParam(bodyParam);

								Log.e(TAG, reqStr);
								String respStr = HttpClientUtil.sendPostRequest(GlobalConstants.OPENACC_CHECK_CHANNEL_URL, reqStr, header);
								Log.e(TAG, respStr);
								// An empty reply counts as a pass but stores neither a time nor a
								// list, so the next call requests again.
								if (respStr == null || TextUtils.isEmpty(respStr)) {
									isChannelPassed = true;
									callback.checkPassed();
								} else {
									try {
										JSONObject json = new JSONObject(respStr);
										// Saves the fetch time and the raw result list, then
										// decides from that list for the current channelId.
										if (json.getString("resCode").equals("0")) {
											JSONArray resBodyArray = json.getJSONArray("resBody");
											SharedPrefUtils.setValue(context, "config", "lastCheckChannelTime",
                                                    System.currentTimeMillis());
											SharedPrefUtils.setValue(context, "config", "checkChannelResults",
                                                    resBodyArray.toString());
											if (isChannelExists(context)) {
												isChannelPassed = true;
												callback.checkPassed();
											} else {
												isChannelPassed = false;
												callback.checkFailed();
											}
										} else {
											// The cached list is cleared but the time is not
											// updated, so the next call within a day still
											// requests again.
											SharedPrefUtils.setValue(context, "config", "checkChannelResults",
                                                    "");
											isChannelPassed = false;
											callback.checkFailed();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// A reply that is not valid JSON, or lacks the expected
										// keys, is treated as a pass.
										isChannelPassed = true;
										callback.checkPassed();
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								// Any other exception, such as a network failure or a JSON build
								// error, is reported as a failure.
								isChannelPassed = false;
								callback.checkFailed();
							}
						}
					}.start();
				} else {
					// The cached list is used inside the one-day window, and the callback runs on
					// the thread that delivered the config result.
					if (isChannelExists(context)) {
						isChannelPassed = true;
						callback.checkPassed();
					} else {
						isChannelPassed = false;
						callback.checkFailed();
					}
				}
			}
		});
	}

	/**
	 * 调用该方法开启视频界面
     * <p>
     *     <b>
     *         intent 中未带 ownerId 时，需先调用鉴权方法{@link #checkChannel(Context, String, String, CheckChannelCallback)}
     *     </b>
     * </p>
	 * @param activity
	 * 			启动界面的上下文
	 * @param intent
	 * 			启动视频界面的intent，可包含以下参数：
	 * 			<ul>
     *     			<li>userId：
     *     			            用户的登录账号</li>
     *     			<li>ownerId：
     *     			            用户的代理商id</li>
     *         </ul>
	 * @param requestCode
	 * 			请求码
	 */
	public static void openVideo(Activity activity, Intent intent, int requestCode) {
		Intent newIntent;
		// "1" is set only when queryConfig succeeded and the server reported that type. Any other
		// value selects VideoActivity.
		if ("1".equals(GlobalConstants.SERVICE_URL_TYPE)) {
			newIntent = new Intent(activity, VideoActivityNew.class);
		} else {
			newIntent = new Intent(activity, VideoActivity.class);
		}

		// All caller extras are copied first, then ownerId and userId are overwritten below.
		newIntent.putExtras(intent);
        String tempOwnerId = intent.getStringExtra("ownerId");
        // Without an ownerId in the intent, the stored channelId and userId are used, but only
        // after a passed check. Otherwise a toast is shown and no activity starts.
        if (TextUtils.isEmpty(tempOwnerId)) {
            if (isChannelPassed) {
                newIntent.putExtra("ownerId", channelId);
                newIntent.putExtra("userId", userId);
            } else {
                Toast.makeText(activity, "开启视频之前请先调用鉴权接口", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            // When an ownerId is supplied, userId comes from the same intent (and may be null),
            // and the stored check state is ignored.
            String tempUserId = intent.getStringExtra("userId");
            newIntent.putExtra("ownerId", tempOwnerId);
            newIntent.putExtra("userId", tempUserId);
        }

		activity.startActivityForResult(newIntent, requestCode);
	}

    /**
     * 获取SDK版本号
     *
     * @param context
     *            Context
     * @return SDK版本号
     */
    public static String getSDKVersion(Context context) {
        // Returns null if the properties asset is missing or has no such key.
        return getSdkProperties(context, "sdkVersionName");
    }

    /**
     * Builds the signed request. The sign is the SHA-1 hex of the app secret followed by the exact
     * body text. The body is inserted unparsed, so the sent bytes match what was signed. The
     * result has the form {"head":{...},"body":{...}}.
     */
    private static String formatRequestParam(String reqBody) {
		Head head = new Head();
		head.setAppId(GlobalConstants.OPENACC_APP_ID);
		head.setFormat("json");
		head.setOpenId("openacc");

		String shaSign = encrypt(GlobalConstants.OPENACC_APP_SECRET + reqBody);
		head.setSign(shaSign);

		// Local time on a 24-hour clock, to the second.
		String timestampStr = getCurrentTime();

		head.setTimestamp(timestampStr);
		Gson gson = new Gson();

		String headJson = gson.toJson(head);
		return "{\"head\":" + headJson + ",\"body\":" + reqBody + "}";
	}

	/**
	 * Passes only if some cached entry's "results" equals the current channelId and its "pass" is
	 * "1". An empty cache, no match, or an entry that fails to parse before a match is found all
	 * give false.
	 */
	private static boolean isChannelExists(Context context) {
		boolean exist = false;
		String checkChannelResults = (String)SharedPrefUtils.getValue(context, "config", "checkChannelResults", "");

		if (!TextUtils.isEmpty(checkChannelResults)) {
			try {
				JSONArray channelArray = new JSONArray(checkChannelResults);
				for (int i = 0; i < channelArray.length(); i++) {
					JSONObject json = (JSONObject) channelArray.get(i);
					String channel = json.getString("results");
					String pass = json.getString("pass");
					if (channel.equals(channelId) && pass.equals("1")) {
						exist = true;
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return exist;
	}

	private static String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return sdf.format(date);
	}

	private static String encrypt(String strSrc) {
		MessageDigest md = null;
		String strDes = null;
		// The bytes come from the platform default charset, so the digest depends on that
		// encoding.
		byte[] bt = strSrc.getBytes();

		try {
			md = MessageDigest.getInstance("SHA-1");
			md.update(bt);
			// A SHA-1 digest is 20 bytes, which gives 40 hex characters.
			strDes = bytes2Hex(md.digest()); //to HexString
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Invalid algorithm.");
			return null;
		}
		return strDes;
	}

	private static String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// Masking maps signed bytes into 0–255, so -1 becomes ff. Single digits get a leading
			// zero, so 10 becomes 0a. The output is lowercase.
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}

    private static String getSdkProperties(Context context, String property) {
        Properties pro = new Properties();
        InputStream is = null;
        try {
            is = context.getAssets().open("pakh.video.sdk.properties");
            pro.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return pro.getProperty(property);
    }
}
