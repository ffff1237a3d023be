/*
 * Constants for choosing the account-opening address: three URL type codes, their base URLs, and
 * the mutable channel that setUrlType appends after each base's trailing channel= parameter.
 */
package com.brirovo.sdk;

/**
 * sdk常量
 */
public class KwlOpenConstants {
	/** 渠道号(没有可不填) **/
	public static String CHANNEL = "";


	//开户地址类型
	public static final int URL_TYPE_KWL=0;
	public static final int URL_TYPE_SZT_TEST=1;
	public static final int URL_TYPE_SZT_PROD=2;


	//开户地址
	public static final String KWL_OPEN_LIST_URL="https://203.0.113.10:4417/openAcct/app/index.html#/index?model=sdk&Cordova_V=6&channel=";
	public static final String SZT_TEST_OPEN_LIST_URL="https://203.0.113.20:9911/openAcct/app/index.html#/index?model=sdk&Cordova_V=6&channel=";
	public static final String SZT_PROD_OPEN_LIST_URL="https://www.prod-open.example:9988/openAcct/app/index.html#/index?model=sdk&Cordova_V=6&channel=";
}
