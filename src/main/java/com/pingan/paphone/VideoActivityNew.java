package com.pingan.paphone;

/**
 * 视频见证界面（新排队，SERVICE_URL_TYPE 为 "1" 时由 PAKHVideoSdk.openVideo 打开），界面与 VideoActivity 相同，
 * 排队信息用服务配置接口返回的地址。
 */
public class VideoActivityNew extends VideoActivity {

	@Override
	protected String getQueueInfoUrl() {
		return GlobalConstants.GET_QUEUE_INFO_URL;
	}
}
