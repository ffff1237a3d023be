/*
 * Turns a bitmap into bank-card info; photoRec returns null for every image.
 */
package dalravex.bankcard;

import android.graphics.Bitmap;

/**
 * 从图片识别银行卡
 */
public class BankPhoto {

	/**
	 * 识别引擎是设备，未接入：图片中读不出卡号，返回 null（识别失败）
	 */
	public EXBankCardInfo photoRec(Bitmap image) {
		return null;
	}
}
