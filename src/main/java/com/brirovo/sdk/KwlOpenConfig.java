/*
 * Holds one shared set of SDK settings: the account-opening URL and its type, plus title bar,
 * status bar and trade-screen display options. getInstance lazily creates the shared object.
 * initOpenSDK stores the channel in KwlOpenConstants, and setUrlType then builds the URL from a
 * base address and that channel, so the channel must be set first.
 */
package com.brirovo.sdk;

/**
 * sdk配置和状态信息
 */
public class KwlOpenConfig {

	public String CARD_NO = "";// 银行卡帐号
	public String CARD_TYPE = "";// 卡类型


	private static KwlOpenConfig kwlOpenConfig;
	private String mOpenUrl;
	private int mUrlType;

	/**
	 * Each styling value stays -1 until its setter is called.
	 */
	private int titleBarColor=-1;
	private int titleTextColor=-1;
	private int titleBarLeftRes=-1;
    private int titleBarRightRes=-1;
	private int titleBarRes=-1;
	//交易界面是否显示标题栏
	private boolean isTradeShowTitleBar=false;
    //状态栏的颜色
	private int statusBarColor=-1;

	public static KwlOpenConfig getInstance() {
		if (kwlOpenConfig == null) {
			// Created on the first call; every later call returns this same object.
			kwlOpenConfig = new KwlOpenConfig();
		}
		return kwlOpenConfig;
	}
	
	public void initOpenSDK(String channel){
		KwlOpenConstants.CHANNEL=channel;
	}

	/**
	 * 设置开户地址
	 * @param urlType
	 */
	public void setUrlType(int urlType) {
		mUrlType=urlType;
		StringBuilder sb=new StringBuilder();
		switch (urlType) {
			case KwlOpenConstants.URL_TYPE_KWL:
				sb.append(KwlOpenConstants.KWL_OPEN_LIST_URL);
				break;
			case KwlOpenConstants.URL_TYPE_SZT_TEST:
				sb.append(KwlOpenConstants.SZT_TEST_OPEN_LIST_URL);
				break;
			case KwlOpenConstants.URL_TYPE_SZT_PROD:
				sb.append(KwlOpenConstants.SZT_PROD_OPEN_LIST_URL);
				break;
		}
		// The channel is read at this moment, so changing it later does not update mOpenUrl.
		// Example: URL_TYPE_SZT_TEST with channel "abc" gives the test base address, which ends in
		// channel=, followed by abc. An unknown type appends to an empty builder, so the URL is
		// just the channel.
		mOpenUrl=sb.append(KwlOpenConstants.CHANNEL).toString();
	}

	/**
	 * 获取开户url
	 * @return
	 */
	public String getOpenUrl() {
		return mOpenUrl;
	}

	public int getUrlType(){
		return mUrlType;
	}

    public int getTitleBarColor(){
		return titleBarColor;
	}

	public void setTitleBarColor(int titleBarColor){
		this.titleBarColor =titleBarColor;
	}

	public int getTitleTextColor(){
		return titleTextColor;
	}

	public void setTitleTextColor(int titleTextColor){
		this.titleTextColor =titleTextColor;
	}

	public int getTitleBarLeftRes(){
		return titleBarLeftRes;
	}

	public void setTitleBarLeftRes(int titleBarLeftRes){
		this.titleBarLeftRes=titleBarLeftRes;
	}

	public int getTitleBarRightRes(){
		return titleBarRightRes;
	}

	public void setTitleBarRightRes(int titleBarRightRes){
		this.titleBarRightRes=titleBarRightRes;
	}

	public int getTitleBarRes(){
		return titleBarRes;
	}

	public void setTitleBarRes(int res){
		this.titleBarRes=res;
	}

	public boolean isTradeShowTitleBar() {
		return isTradeShowTitleBar;
	}

	public void setTradeShowTitleBar(boolean tradeShowTitleBar) {
		isTradeShowTitleBar = tradeShowTitleBar;
	}

	public int getStatusBarColor() {
		return statusBarColor;
	}

	public void setStatusBarColor(int statusBarColor) {
		this.statusBarColor = statusBarColor;
	}
	public void setOpenUrl(String url) {
		// Replaces the built URL without changing mUrlType; a later setUrlType call overwrites it.
		mOpenUrl=url;

	}
}
