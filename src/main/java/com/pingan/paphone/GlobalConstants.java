/*
 * Static configuration for the video SDK. Final fields hold the open-platform app id, secret,
 * channel-check address and hang-up address, each in FAT, UAT and PRO forms. Mutable fields hold
 * the values in use, and until something assigns them the Strings read as null and the ints as 0.
 * Code that reads them must therefore run after the environment or the service config has been
 * applied.
 */
package com.pingan.paphone;

/**
 * 视频SDK的全局配置：按环境（PAKHVideoSdk.setEnv）或服务配置接口（PAKHVideoSdk.queryConfig）赋值
 */
public class GlobalConstants {

	// 开放平台 app id
	public static final String OPENACC_APP_ID_FAT = "YOUR_OPENACC_APP_ID_FAT";
	/**
	 * Each group lists its FAT, UAT and PRO forms next to each other, in that order.
	 */
	public static final String OPENACC_APP_ID_UAT = "YOUR_OPENACC_APP_ID_UAT";
	public static final String OPENACC_APP_ID_PRO = "YOUR_OPENACC_APP_ID_PRO";
	// 开放平台 app secret
	public static final String OPENACC_APP_SECRET_FAT = "YOUR_OPENACC_APP_SECRET_FAT";
	public static final String OPENACC_APP_SECRET_UAT = "YOUR_OPENACC_APP_SECRET_UAT";
	public static final String OPENACC_APP_SECRET_PRO = "YOUR_OPENACC_APP_SECRET_PRO";
	// 开放平台鉴权地址
	public static final String OPENACC_CHECK_CHANNEL_URL_FAT = "http://fat.stock-test.example:30074/openacc/channel/checkChannel";
	public static final String OPENACC_CHECK_CHANNEL_URL_UAT = "https://uat.stock-test.example/openacc/channel/checkChannel";
	public static final String OPENACC_CHECK_CHANNEL_URL_PRO = "https://prod.broker.example/openacc/channel/checkChannel";
	// 开放平台保存挂断信息地址
	public static final String OPENACC_SAVE_HANGUP_URL_FAT = "http://fat.stock-test.example:30074/openacc/video/saveHangup";
	public static final String OPENACC_SAVE_HANGUP_URL_UAT = "https://uat.stock-test.example/openacc/video/saveHangup";
	public static final String OPENACC_SAVE_HANGUP_URL_PRO = "https://prod.broker.example/openacc/video/saveHangup";

	// 当前环境的地址
	public static String SERVICE_URL;
	public static String serverPath;
	public static String MCP_URL_PRE;
	public static String Connected_Video_Flag_URL;
	public static String OPENACC_APP_ID;
	public static String OPENACC_APP_SECRET;
	public static String OPENACC_CHECK_CHANNEL_URL;
	public static String OPENACC_SAVE_HANGUP_URL;

	// 服务配置：0 旧排队（VideoActivity），1 新排队（VideoActivityNew）
	public static String SERVICE_URL_TYPE = "0";

	// 旧排队地址（由 MCP_URL_PRE 拼成）
	public static String MCP_URL_Old;
	public static String Release_Extension_Url_Old;
	public static String Refresh_Url_Old;
	public static String SAVE_VOICE_URL_Old;
	public static String GET_QUEUE_INFO_URL_Old;

	// 服务配置接口返回的地址
	public static String MCP_URL;
	public static String Release_Extension_Url;
	public static String Refresh_Url;
	public static String SAVE_VOICE_URL;
	public static String GET_QUEUE_INFO_URL;
	public static String Abandoned_Queue_Url;
	public static String Polling_Extension_Url;
	public static String Add_Log_Url;

	// 服务配置接口返回的参数
	public static String callto;
	public static String setCustomType;
	public static String systemId;
	/**
	 * These limits read 0 until the service config assigns them, so a reader that runs earlier
	 * sees zero heartbeat, retry and interval values.
	 */
	public static int sipHearBeatMax;
	public static int sipHearBeatMin;
	public static int registerTryNum;
	public static int registerInterval;
	public static int picompressionMin;
	public static int occupiedInterval;

	// 当前用户
	public static String user_id;
}
