/*
 * Copies the GB2312 bytes of the version text into the caller's buffer and returns 0, or -1 if
 * GB2312 is unsupported.
 */
package dalravex.bankcard;

import java.io.UnsupportedEncodingException;

/**
 * 银行卡识别引擎。引擎（本地库）是设备，这里是占位：不加载本地库。
 */
public class EXBankCardReco {
	private static final String VERSION = "stand-in";

	/**
	 * 取引擎版本，版本文字以 GB2312 写入 buf
	 * @return 0 成功
	 */
	static int nativeGetVersion(byte[] buf) {
		try {
			byte[] ver = VERSION.getBytes("GB2312");
			// Truncates to buf.length; no terminator is added.
			System.arraycopy(ver, 0, buf, 0, Math.min(ver.length, buf.length));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
}
