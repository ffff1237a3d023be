/*
 * Builds the bank-card scan screen from the settings held by the BankManager singleton:
 * orientation, either the caller's custom view or a default card frame, and an optional album
 * button. A result from onRecognized or from an album image is stored in BankManager, then
 * callBackData is called. The main-thread handler takes MSG_STOP to close the screen and MSG_FLASH
 * to record the flash state.
 */
package dalravex.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 银行卡扫描界面。摄像头与识别引擎是设备：预览是占位画面，识别结果由 {@link #onRecognized(EXBankCardInfo)} 交入。
 */
public class CardRecoActivity extends Activity {
	/**
	 * Message codes handled by mHandler; for MSG_FLASH, msg.obj must be a Boolean, because null
	 * would throw when unboxed.
	 */
	static final int MSG_STOP = 1002;
	static final int MSG_FLASH = 1003;
	private static final int REQUEST_PHOTO = 1;

	// 闪光灯是设备：只记下开关状态
	private boolean flashOn = false;

	/**
	 * Bound to the main looper, so finish and the flag update run on the UI thread whichever
	 * thread posts the message.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_STOP:
					// 停止扫卡，关闭界面
					finish();
					break;
				case MSG_FLASH:
					flashOn = (Boolean) msg.obj;
					break;
			}
		}
	};

	/**
	 * Package-level access to the handler, so code in this package can post MSG_STOP or MSG_FLASH.
	 */
	Handler getmHandler() {
		return mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BankManager bm = BankManager.getInstance();
		// Registers this screen with the manager before any view is built.
		bm.setActivity(this);

		// A value outside these three cases leaves the requested orientation untouched.
		switch (bm.getSupportOrientation()) {
			case onlyPortrait:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case onlyLandscapeLeft:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case allSupport:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
		}

		// 摄像头预览占位
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);

		if (bm.isUseView()) {
			View view = bm.getView();
			// A View can have only one parent, and addView would throw IllegalStateException, so
			// the custom view is detached from any earlier parent first.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			root.addView(view, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// Passes the current rotation so the custom layout can draw its frame for it.
			bm.invalideView(getOrientation());
		} else {
			root.addView(createScanView(bm), new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}

		// The album button sits in the top-right corner and starts startPhotoRec.
		if (bm.isShowPhoto()) {
			TextView photo = new TextView(this);
			photo.setText("相册");
			photo.setTextColor(Color.WHITE);
			photo.setPadding(dp(16), dp(16), dp(16), dp(16));
			photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPhotoRec();
				}
			});
			root.addView(photo, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}

		setContentView(root);
	}

	/**
	 * 默认扫描框：银行卡比例的边框、激光线、提示文字
	 */
	private View createScanView(BankManager bm) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
		// The frame is 4/5 of the screen width, with height in the 85.6:54 bank-card ratio. For
		// example, a 1080 px screen gives a width of 864 and a height of 545.
		int height = (int) (width * 54f / 85.6f);
		FrameLayout frame = new FrameLayout(this);
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.TRANSPARENT);
		border.setStroke(dp(2), bm.getScanFrameColor());
		frame.setBackgroundDrawable(border);
		View laser = new View(this);
		laser.setBackgroundColor(bm.getLaserColor());
		frame.addView(laser, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, dp(2), Gravity.CENTER_VERTICAL));
		layout.addView(frame, new LinearLayout.LayoutParams(width, height));

		TextView tip = new TextView(this);
		tip.setText(bm.getScanTipText());
		tip.setTextColor(bm.getScanTipColor());
		tip.setPadding(0, dp(16), 0, 0);
		layout.addView(tip, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	private int getOrientation() {
		// Maps the display rotation to BankManager constants; ROTATION_0 and any unlisted value
		// map to portrait.
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
				return BankManager.ORIENTATION_LANDSCAPE_LEFT;
			case Surface.ROTATION_180:
				return BankManager.ORIENTATION_PORTRAIT_UPSIDE_DOWN;
			case Surface.ROTATION_270:
				return BankManager.ORIENTATION_LANDSCAPE_RIGHT;
			default:
				return BankManager.ORIENTATION_PORTRAIT;
		}
	}

	private int dp(int value) {
		// Converts dp to pixels and truncates the result; at density 3.0, dp(16) is 48.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * 识别引擎交入的识别结果
	 */
	public void onRecognized(EXBankCardInfo info) {
		BankManager bm = BankManager.getInstance();
		// The card info and success flag are set before callBackData, because the callback reads
		// the result back from BankManager.
		bm.setCardInfo(info);
		bm.setSuccess(true);
		bm.callBackData();
	}

	/**
	 * 自定义布局模式下回调后继续扫卡：预览是占位画面，无需重启
	 */
	void restartPreview() {
	}

	/**
	 * 从相册选图识别
	 */
	void startPhotoRec() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data is ignored, and scanning continues.
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				Bitmap image;
				try {
					// decodeStream returns null for data it cannot decode, and that null is passed
					// on to recPhoto.
					image = BitmapFactory.decodeStream(in);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ignored) {
						}
					}
				}
				BankManager bm = BankManager.getInstance();
				// Marks the result as coming from the album and keeps the full image in the static
				// field.
				bm.setPhoto(true);
				BankManager.fullCardImage = image;
				EXBankCardInfo info = bm.recPhoto(image);
				bm.setCardInfo(info);
				// Success is reported only when recPhoto returns card info.
				bm.setSuccess(info != null);
				bm.callBackData();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
