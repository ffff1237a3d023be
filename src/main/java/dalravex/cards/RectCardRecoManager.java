/*
 * Single shared entry point for card recognition. recognize loads the card settings XML and picks
 * the entry with the smallest numeric typeid. If the camera opens, it starts CardRecoActivity with
 * that config; otherwise it reports camera denial to the callback. Package-private accessors let
 * the activity read display options and hand back the image, the CardInfo and the success flag,
 * which onCardDetected forwards to the callback stored by recognize.
 */
package dalravex.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;

import dalravex.engine.DataCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class RectCardRecoManager {

	/**
	 * 返回的识别的待处理bitmap数据
	 */
	private Bitmap cardImage = null;
	private int scanFrameColor = 0xff1a6cc7;
	private int scanTipColor   = 0xff1a6cc7;
	private int laserColor     = 0xff1a6cc7;
	private boolean showLogo = true;
	private String packageName = null;
	private DataCallBack callBack;
	private static CardInfo mCardInfo;
	private boolean success = true;
	private CardConfigManager ccm;

	private RectCardRecoManager(){}
	
	public static RectCardRecoManager getInstance(){
		return LazyHolder.INSTANCE;
	}
	
	public Bitmap getCardImage() {
		return cardImage;
	}

	void setCardImage(Bitmap cardImage) {
		this.cardImage = cardImage;
	}

	boolean isShowLogo() {
		return showLogo;
	}

	public void setShowLogo(boolean showLogo) {
		this.showLogo = showLogo;
	}

	int getScanFrameColor() {
		// OR with 0xff000000 forces the alpha byte to full opacity whatever the caller passed, so
		// 0x001a6cc7 becomes 0xff1a6cc7; the tip and laser getters do the same.
		int alphaRemovedColor = scanFrameColor | 0xff000000;
		return alphaRemovedColor;
	}

	public void setScanFrameColor(int scanFrameColor) {
		this.scanFrameColor = scanFrameColor;
	}

	int getScanTipColor() {
		int alphaRemovedColor = scanTipColor | 0xff000000;
		return alphaRemovedColor;
	}

	public void setScanTipColor(int scanTipColor) {
		this.scanTipColor = scanTipColor;
	}

	int getLaserColor() {
		int alphaRemovedColor = laserColor | 0xff000000;
		return alphaRemovedColor;
	}

	public void setLaserColor(int laserColor) {
		this.laserColor = laserColor;
	}

	String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public CardInfo getmCardInfo() {
		return mCardInfo;
	}


	void setSuccess(boolean success) {
		this.success = success;
	}

	void setmCardInfo(CardInfo mCardInfo) {
		RectCardRecoManager.mCardInfo = mCardInfo;
	}

	/**
	 * 识别方法
	 * 
	 * @param xmlPath
	 *            卡片配置XML文件路径
	 * @param callback
	 *            数据回调接口
	 * @param context
	 *            上下文
	 */
	public void recognize(String xmlPath, DataCallBack callback, Context context) {
		callBack = callback;
		// The XML is parsed before the camera check, so parsing runs even when the camera turns
		// out to be unavailable.
		CardConfig cardConfig = parserXml(xmlPath, context);
		if (hardwareSupportCheck()) {
			Intent intent = new Intent(context, CardRecoActivity.class);
			intent.putExtra("dalravex.cards.recoRequest", cardConfig);
			context.startActivity(intent);
		} else {
			callback.onCameraDenied();
		}
	}

	private CardConfig parserXml(String xmlPath, Context context) {
		ccm = new CardConfigManager(context);
		ccm.parseXML(xmlPath);
		Set<String> keys = ccm.getKeys();
		List<String> list = new ArrayList<String>(keys);
		Comparator<String> comp = new Comparator<String>() {

			@Override
			public int compare(String str1, String str2) {
				// Compares typeids as numbers rather than text, so keys 12 and 3 sort as 3, 12 and
				// key 3 is chosen; a key that is not a number throws NumberFormatException.
				return Integer.parseInt(str1) < Integer.parseInt(str2) ? -1 : (Integer
						.parseInt(str1) > Integer.parseInt(str2) ? 1 : 0);
			}
		};
		Collections.sort(list, comp);
		// If parsing produced no entries, the list is empty and get(0) throws
		// IndexOutOfBoundsException out of recognize.
		String key = list.get(0);
		return ccm.getCardConfig(key);
	}

	void onCardDetected() {
		// callBack is set only by recognize, so this method must be called after recognize has
		// run.
		callBack.onCardDetected(success);
	}


	/**
	 * Returns true only when the default camera opens and accepts its own parameters. Whenever it
	 * opened, the camera is released so the activity can open it.
	 */
	public static boolean hardwareSupportCheck() {
		Camera c = null;
		boolean ret = true;
		try {
			c = Camera.open();
			Camera.Parameters parameters = c.getParameters();
			c.setParameters(parameters);
		} catch (Exception e) {
			ret = false;
		}
		if (c == null) {
			ret = false;
		} else {
			c.release();
		}
		return ret;
	}

	private static class LazyHolder {
		/**
		 * Created when getInstance first touches this holder class; JVM class initialization makes
		 * that happen once.
		 */
		private static RectCardRecoManager INSTANCE = new RectCardRecoManager();
	}
}
