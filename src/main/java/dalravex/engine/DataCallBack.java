package dalravex.engine;

/**
 * 卡片识别回调（RectCardRecoManager）
 */
public interface DataCallBack {
	/**
	 * 识别结束
	 * @param success 是否识别成功，结果从 RectCardRecoManager.getmCardInfo()/getCardImage() 取
	 */
	void onCardDetected(boolean success);

	/**
	 * 摄像头不可用
	 */
	void onCameraDenied();
}
