package dalravex.bankcard;

/**
 * 银行卡识别回调（BankManager）
 */
public interface DataCallBack {
	/**
	 * 识别结束
	 * @param success 是否识别成功，结果从 BankManager.getCardInfo() 取
	 */
	void onBankCardDetected(boolean success);

	/**
	 * 摄像头不可用
	 */
	void onCameraDenied();
}
