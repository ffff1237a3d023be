/*
 * Puts the user in a video queue as soon as the screen is created, asks the server once for the
 * queue position and shows it, and switches to the call layout when outside code calls
 * onVideoStart. On hang-up or Back it returns a result to the caller, and the videoStarted flag
 * set by onVideoStart decides which result that is. Subclasses choose the queue endpoint by
 * overriding getQueueInfoUrl, as VideoActivityNew does.
 */
package com.pingan.paphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pingan.paphone.utils.HttpUtils;
import com.pingan.paphone.utils.LogM;
import com.brirovo.sdk.R;
import com.solvator.video.sdk.PAKHVideoSdk;
import com.solvator.video.sdk.PAKHVideoView;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * 视频见证界面（旧排队，SERVICE_URL_TYPE 不为 "1" 时由 PAKHVideoSdk.openVideo 打开）。
 * 摄像头与视频通话属于设备，这里的本地/远端画面是占位视图：进入界面即开始排队并查询排队位置，
 * 通话接通由 {@link #onVideoStart()} 告知；挂断时以 {@link PAKHVideoSdk#RESULT_CODE} 返回结果。
 */
public class VideoActivity extends Activity {
	private static final String TAG = "VideoActivity";

	/**
	 * Taken from the intent extras and null when an extra is absent; both go out as request
	 * parameters.
	 */
	private String ownerId;
	private String userId;
	/**
	 * Only onVideoStart sets this to true; hangup reads it to choose the result code.
	 */
	private boolean videoStarted = false;

	private TextView tvTitle;
	private TextView tvQueue;
	private View localView;
	private View remoteView;
	/**
	 * Stays null when the container has no PAKHVideoView child, so every use checks for null.
	 */
	private PAKHVideoView.VideoStateListener videoStateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video);

		ownerId = getIntent().getStringExtra("ownerId");
		userId = getIntent().getStringExtra("userId");
		// Stores the user id in shared global state before the queue request runs.
		GlobalConstants.user_id = userId;
		LogM.d(TAG, "ownerId=" + ownerId + " userId=" + userId);

		tvTitle = (TextView) findViewById(R.id.tv_pakh_title);
		tvTitle.setText("视频见证");
		tvQueue = (TextView) findViewById(R.id.tv_pakh_queue);
		localView = findViewById(R.id.sv_pakh_video_local);
		remoteView = findViewById(R.id.sv_pakh_video_remote);
		findViewById(R.id.btn_pakh_hangup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hangup();
			}
		});

		// 容器中的自定义视图（PAKHVideoView）接收界面状态
		ViewGroup container = (ViewGroup) findViewById(R.id.viewgroup_pakh_video_container);
		// If the container holds several PAKHVideoView children, the last one found wins.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof PAKHVideoView) {
				videoStateListener = ((PAKHVideoView) container.getChildAt(i)).getVideoStateListener();
			}
		}
		if (videoStateListener != null) {
			videoStateListener.onCreate();
		}

		// Runs after the views are looked up, because startQueue writes to tvQueue.
		startQueue();
	}

	/**
	 * 进入排队
	 */
	private void startQueue() {
		tvQueue.setText("排队中，请稍候");
		if (videoStateListener != null) {
			videoStateListener.onQueueStart();
		}
		queryQueueInfo();
	}

	/**
	 * 旧排队的排队信息地址（由环境的 MCP_URL_PRE 拼成）
	 */
	protected String getQueueInfoUrl() {
		// VideoActivityNew overrides this to return GET_QUEUE_INFO_URL, so the same screen serves
		// both queue types.
		return GlobalConstants.GET_QUEUE_INFO_URL_Old;
	}

	/**
	 * 查询排队位置
	 */
	private void queryQueueInfo() {
		RequestParams params = new RequestParams();
		params.put("systemId", GlobalConstants.systemId);
		params.put("ownerId", ownerId);
		params.put("userId", userId);
		// The position is asked for once only and is not refreshed later.
		HttpUtils.getInstence(this).post(getQueueInfoUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				LogM.d(TAG, "queryQueueInfo " + content);
				try {
					JSONObject json = new JSONObject(content);
					// A missing "code" key throws JSONException, which is caught, so the text
					// stays "排队中，请稍候". For example, {"code":"0","position":3} shows position 3,
					// and any other code shows msg, or an empty string if msg is absent.
					if ("0".equals(json.getString("code"))) {
						tvQueue.setText("排队中，您当前排在第" + json.getInt("position") + "位");
					} else {
						tvQueue.setText(json.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure is only logged; the waiting text stays on screen.
				LogM.e(TAG, "queryQueueInfo failed " + statusCode);
			}
		});
	}

	/**
	 * 视频通话接通
	 */
	public void onVideoStart() {
		videoStarted = true;
		tvQueue.setVisibility(View.GONE);
		remoteView.setVisibility(View.VISIBLE);
		localView.setVisibility(View.VISIBLE);
		if (videoStateListener != null) {
			videoStateListener.onVideoStart();
		}
	}

	/**
	 * 挂断并把结果返回给调用方
	 */
	private void hangup() {
		Intent data = new Intent();
		// "0" means the call had started; "-1" means the user left while still queued.
		if (videoStarted) {
			data.putExtra(PAKHVideoSdk.RET_ERROR_CODE, "0");
			data.putExtra(PAKHVideoSdk.RET_ERROR_MSG, "视频已挂断");
		} else {
			data.putExtra(PAKHVideoSdk.RET_ERROR_CODE, "-1");
			data.putExtra(PAKHVideoSdk.RET_ERROR_MSG, "用户取消排队");
		}
		LogM.d(TAG, "hangup videoStarted=" + videoStarted);
		// Both cases use the same result code, so the caller tells them apart by RET_ERROR_CODE.
		setResult(PAKHVideoSdk.RESULT_CODE, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back goes through hangup, so the caller always receives a result.
		hangup();
	}
}
