/*
 * Keeps the social login clients in one process-wide instance. The constructor creates and
 * registers the IWXAPI client and creates the Tencent client from app ids in Store. loginWeixin
 * and loginQQ only start a login flow, and results arrive outside this class, through the
 * IUiListener for QQ. With a valid Tencent session, loginObservable turns its open id and access
 * token into the server login request.
 */
package com.fenneno.app.utils;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

import com.android.frame.util.Trace;
import com.fenneno.app.Store;
import com.fenneno.app.bean.UserInfo;
import com.fenneno.app.net.GenericResponse;
import com.fenneno.app.net.StockApi;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import rx.Observable;

public class OpenApi {

	public static final String TAG = OpenApi.class.getSimpleName();
	
	private Application mCtx;
	
	private IWXAPI api;
	
	private Tencent mTencent;
	
	static OpenApi sApi = null;
	
	private OpenApi(Application ctx) {
		mCtx = ctx;
		// 通过WXAPIFactory工厂，获取IWXAPI的实例

		api = WXAPIFactory.createWXAPI(ctx, Store.WEECHAT_APP_ID, true);

		// 将应用的appId注册到微信
		api.registerApp(Store.WEECHAT_APP_ID);

		mTencent = Tencent.createInstance(Store.QQ_APP_ID, ctx);

	}
	
	/**
	 * The first caller's Application builds the instance; later calls return it and ignore their
	 * argument.
	 */
	public static OpenApi getApi(Application context){
		if( sApi == null ){
			sApi = new OpenApi(context); 
		}
		return sApi;
	}
	
	/**
	 * Hands a saved open id, token and expiry to the Tencent client, which loginObservable later
	 * reads back.
	 */
	public void set(String openid, String access_token, String expires_in){
		mTencent.setOpenId(openid);
		mTencent.setAccessToken(access_token, expires_in);
	}

	/**
	 * 微信登录
	 */
	public void loginWeixin() {
		final SendAuth.Req req = new SendAuth.Req();

		req.scope = "snsapi_userinfo";

		req.state = "wechat_sdk_demo_test";
		
		api.sendReq(req);
	}

	/**
	 * QQ登录
	 */
	public void loginQQ(Activity activity, IUiListener loginListener) {
		if (!mTencent.isSessionValid()) {
			int ret = mTencent.login(activity, "all", loginListener); // loginlistener为listener接口，用于登录后回调
			Trace.d(TAG, "" + ret);
		} else {
			// With a valid session, no login UI starts and loginListener is not called.
			mTencent.getOpenId();
		}

	}
	
	/**
	 * Returns null instead of an Observable when the session is not valid, so callers must check
	 * before subscribing.
	 */
	public Observable<GenericResponse<UserInfo>> loginObservable(){
		Observable<GenericResponse<UserInfo>> observable = null;
		if (mTencent.isSessionValid()) {
			String openid = mTencent.getOpenId();
			String access_token = mTencent.getAccessToken();
			observable = StockApi.delegateApi(mCtx).loginQQ(openid, access_token);
		}
		return observable;
	}

	/**
	 * QQ登录
	 */
	public void loginQQ(Fragment fragment, IUiListener loginListener) {

		// Unlike the Activity overload, this does nothing when the session is already valid.
		if (!mTencent.isSessionValid()) {
			int ret = mTencent.login(fragment, "all", loginListener); // loginlistener为listener接口，用于登录后回调
			Trace.d(TAG, "" + ret);
		}

	}

}
