/*
 * Draws a scan frame sized from the CardConfig passed in the intent, colored with the
 * RectCardRecoManager singleton's settings. onRecognized parses the engine's XML result into a
 * CardInfo built from that config, stores the image, the info and the success flag in the manager,
 * notifies it, and closes the screen.
 */
package dalravex.cards;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 卡片扫描界面，按 "dalravex.cards.recoRequest" 传入的 CardConfig 画扫描框。
 * 摄像头与识别引擎是设备：预览是占位画面，引擎的识别结果（XML 字符串与卡片图像）由
 * {@link #onRecognized(String, Bitmap)} 交入，在这里解析并回调。
 */
public class CardRecoActivity extends Activity {

	/**
	 * Set from the intent extra; onCreate reads hwRate and typeName from it, so the extra must be
	 * present.
	 */
	private CardConfig cardConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		cardConfig = getIntent().getParcelableExtra("dalravex.cards.recoRequest");
		RectCardRecoManager manager = RectCardRecoManager.getInstance();

		// 摄像头预览占位
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		// 扫描框按卡片的标准宽高比
		int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
		// Height is width times the config's height/width ratio. For example, a 1080 px screen
		// gives a width of 864, and with hwRate 0.63 the height is 544.
		int height = (int) (width * cardConfig.hwRate);
		FrameLayout frame = new FrameLayout(this);
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.TRANSPARENT);
		border.setStroke(dp(2), manager.getScanFrameColor());
		frame.setBackgroundDrawable(border);
		View laser = new View(this);
		laser.setBackgroundColor(manager.getLaserColor());
		frame.addView(laser, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, dp(2), Gravity.CENTER_VERTICAL));
		layout.addView(frame, new LinearLayout.LayoutParams(width, height));

		TextView tip = new TextView(this);
		tip.setText("请将" + cardConfig.typeName + "放入框内");
		tip.setTextColor(manager.getScanTipColor());
		tip.setPadding(0, dp(16), 0, 0);
		layout.addView(tip, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		root.addView(layout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * 识别引擎交入的识别结果
	 * @param xmlCardInfo 识别结果 XML（根节点 CARD）
	 * @param cardImage 卡片图像
	 */
	public void onRecognized(String xmlCardInfo, Bitmap cardImage) {
		CardInfo cardInfo = new CardInfo(cardConfig);
		// parseRecoResult both fills cardInfo and returns whether recognition succeeded.
		boolean success = cardInfo.parseRecoResult(xmlCardInfo, cardImage);
		RectCardRecoManager manager = RectCardRecoManager.getInstance();
		// The image and info are stored even on failure, and all of them are set before
		// onCardDetected so the listener can read them through the getters.
		manager.setCardImage(cardImage);
		manager.setmCardInfo(cardInfo);
		manager.setSuccess(success);
		manager.onCardDetected();
		// The screen closes after the callback, whatever the outcome.
		finish();
	}
}
