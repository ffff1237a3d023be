/*
 * Holds the shared configuration and session state for camera bank card scanning, linking the
 * caller's callback and the scanning activity. recognize stores the context and callback, then
 * startDeteted probes the camera and either launches CardRecoActivity or reports onCameraDenied.
 * The activity registers itself through setActivity, and only then can stopRecognize and setFlash
 * post messages to its handler. Results come back through callBackData, which either keeps
 * scanning for ViewEvent callbacks or ends the session and clears the stored card info.
 */
package dalravex.bankcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.UnsupportedEncodingException;

public class BankManager {
	/**
	 * Static, so the card result is shared between the activity and this manager; startDeteted
	 * creates it when null, and callBackData clears it after a non-ViewEvent callback.
	 */
	private static EXBankCardInfo manageCardInfo;
	
	private CardRecoActivity activity;
	/**
	 * Handler taken from the activity in setActivity; it stays null until then.
	 */
	private Handler recoHandler;

	public static final int ORIENTATION_PORTRAIT = 1;
	public static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 2;
	public static final int ORIENTATION_LANDSCAPE_LEFT = 3;
	public static final int ORIENTATION_LANDSCAPE_RIGHT = 4;

	public static enum supportOrientations{
		onlyPortrait,
		onlyLandscapeLeft,
		allSupport
	}
	
	private Context mContext;
	
	private DataCallBack mDataCallBack;
	private ViewEvent mViewEvent;
	
	private View mView = null;
	public static Bitmap markedCardImage = null;
	public static Bitmap fullCardImage = null;
	
	private supportOrientations supportOrientation = supportOrientations.allSupport;
	
	private boolean useView = false; //是否使用自定义布局
	private boolean isPhoto = false;

    private static String packageName = null;
	// 自定义界面的参数
	private int scanFrameColor = 0xFF1A6CC7;
	private int scanTipColor = 0xFF1A6CC7;
	private int laserColor = 0xFF1A6CC7;
	private String scanTipText = "请将扫描线对准银行卡号";
	private boolean showLogo = true;
	private boolean showPhoto = true;
	
	private boolean bFilt = false;//是否开启扫卡后程序自自动判卡是否为银行卡
	
	private boolean success = false;

	private BankManager(){
	};  
    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * runs that construction only once, even across threads.
     */
    private static class LazyHolder {     
       private static BankManager INSTANE = new BankManager();
    } 
    public static BankManager getInstance(){
       return LazyHolder.INSTANE;
    }
	
	public Bitmap getMarkedCardImage() {
		return markedCardImage;
	}
	
	public Bitmap getFullCardImage() {
		return fullCardImage;
	}
	
	void setPhoto(boolean bPhoto){
		isPhoto = bPhoto;
	}
	
	public static String getPackageName() {
		return packageName;
	}

    public static void setPackageName(String packageName) {
        BankManager.packageName = packageName;
    }
	
	boolean isShowPhoto() {
		return showPhoto;
	}

	public void setShowPhoto(boolean showPhoto) {
		this.showPhoto = showPhoto;
	}

	public void recognize(DataCallBack dataCallBack,Context context){
		mContext = context;
		mDataCallBack = dataCallBack;
		
		// Only callbacks that also implement ViewEvent get custom overlay handling;
		// getRectByOrientation and invalideView call through mViewEvent.
		if(dataCallBack instanceof ViewEvent)
			mViewEvent = (ViewEvent) dataCallBack;
		startDeteted();
	}
	
	/**
	 * Reports support only if the camera opens and accepts its own parameters; any exception
	 * yields false. The camera is released whenever open returned an instance, even if getting or
	 * setting parameters then threw, so the probe does not keep the camera.
	 */
	public static boolean hardwareSupportCheck(){
		boolean support = true;
		
		Camera mCamera = null;
		try{
			mCamera = Camera.open();
			Camera.Parameters mParameters = mCamera.getParameters();
			mCamera.setParameters(mParameters);
		}catch(Exception e){
			support = false;
		}
		
		if(mCamera == null)
			support = false;
		else
			mCamera.release();
		
		return support;
	}
	
	int getLaserColor() {
		// ORing in 0xff << 24 makes the colour fully opaque: a caller's 0x001A6CC7 becomes
		// 0xFF1A6CC7, and the RGB bits pass through unchanged.
		return (0x000000 | (0xff << 24)) | laserColor;
	}

	String getScanTipText() {
		return scanTipText;
	}

	int getScanTipColor() {
		return (0x000000 | (0xff << 24)) | scanTipColor;
	}
	
	int getScanFrameColor() {
		return (0x000000 | (0xff << 24)) | scanFrameColor;
	}
	
	void setSuccess(boolean bSuccess){
		this.success = bSuccess;
	}
	
	/**
	 * 开始
	 */
	private void startDeteted(){
		// Makes sure a card info object exists before the scanning activity starts.
		if (manageCardInfo == null)
			manageCardInfo = new EXBankCardInfo();
        if(BankManager.hardwareSupportCheck()){
    		Intent intent = new Intent(mContext,CardRecoActivity.class);
    		mContext.startActivity(intent);
		}else{
			mDataCallBack.onCameraDenied();
		}
	}
	
	void setCardInfo(EXBankCardInfo cardInfo) {
		manageCardInfo = cardInfo;
	}

	/**
	 * 执行回调
	 */
	void callBackData() {
		// ViewEvent callbacks keep the session alive: the preview restarts, and the stored card
		// info and success flag stay as they are. Other callbacks stop recognition first, then
		// receive the result, and afterwards the state is reset for the next scan.
		if (mDataCallBack instanceof ViewEvent){
			activity.restartPreview();
			mDataCallBack.onBankCardDetected(success);
		} else {
			stopRecognize();
			mDataCallBack.onBankCardDetected(success);
			manageCardInfo = null;
			setSuccess(false);
		}
	}


	boolean getLogo(){
		return showLogo;
	}
	
	boolean getFilt(){
		return bFilt;
	}
	
	public void openPhoto(){
		activity.startPhotoRec();
	}

	public EXBankCardInfo recPhoto(Bitmap image){
		BankPhoto photo = new BankPhoto();
		return photo.photoRec(image);
	}
	
	/**
	 * 界面关闭时停止扫卡任务
	 */
	public void stopRecognize(){
		// Needs setActivity to have run first; the stop is carried out by the activity's handler
		// when it processes the message, not during this call.
		Message msg = recoHandler.obtainMessage(CardRecoActivity.MSG_STOP);
		recoHandler.sendMessage(msg);
	}
	
	public void setFlash(boolean bLight){
		// The boolean flag travels as the message's obj.
		Message msg = recoHandler.obtainMessage(CardRecoActivity.MSG_FLASH,bLight);
		recoHandler.sendMessage(msg);
	}
	
	void setActivity(CardRecoActivity acti){
		activity = acti;
		recoHandler = acti.getmHandler();
	}
	
	
	/**
	 * 使用自定义布局
	 * @param view
	 */
	public void setView(View view){
		mView = view;
		useView = true;
	}
	
	View getView(){
		return mView;
	}
	
	Rect getRectByOrientation(int orientation){
		return mViewEvent.getRectByOrientation(orientation);
	}
	
	void invalideView(int orientation){
		mViewEvent.invalideView(orientation);
	}
	
	boolean isUseView() {
		return useView;
	}
	
	/**
	 * 设置是否显示logo
	 */
	public void showLogo(boolean bShow){
		showLogo = bShow;
	}

	public void bankFilt(boolean bValue){
		bFilt = bValue;
	}

	/**
	 * 设置扫边框颜色
	 * @param scanFrameColor
	 */
	public void setScanFrameColor(int scanFrameColor) {
		this.scanFrameColor = scanFrameColor;
	}

	/**
	 * 设置激光颜色
	 * @param laserColor
	 */
	public void setLaserColor(int laserColor) {
		this.laserColor = laserColor;
	}

	/**
	 * 设置扫描区域提示文字
	 * @param scanTipText
	 */
	public void setScanTipText(String scanTipText) {
		this.scanTipText = scanTipText;
	}

	/**
	 * 设置扫描文字提示颜色
	 * @param scanTipColor
	 */
	public void setScanTipColor(int scanTipColor) {
		this.scanTipColor = scanTipColor;
	}
	
	public String getSDKVersion(){
		String sdkVersion = "";
		byte[] byVerison = new byte[128];
		// The native call fills the 128-byte buffer; a return of 0 means success, and any other
		// value leaves the result as an empty string.
		int ret = EXBankCardReco.nativeGetVersion(byVerison);
		if(ret == 0){
			try {
				int len = 0;
				// Treats the buffer as a zero-terminated string: the bytes before the first zero
				// are decoded as GB2312, or all 128 bytes if no zero appears.
				while (len < byVerison.length && byVerison[len] != 0)
					len++;
				sdkVersion = new String(byVerison, 0, len, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sdkVersion;
	}
	
	public void setRecoSupportOrientation(supportOrientations orientation){
		supportOrientation = orientation;
	}
	
	supportOrientations getSupportOrientation(){
		return supportOrientation;
	}

	public EXBankCardInfo getCardInfo() {
		return manageCardInfo;
	}
	
}
