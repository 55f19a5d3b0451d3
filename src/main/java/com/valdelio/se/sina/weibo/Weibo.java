/*
 * A lazily created singleton holding the app key and secret, the redirect URL and the current
 * access token. The key, secret and redirect URL must be set before authorize, because
 * getAuthorizeUrl embeds them. WeiboDialog also matches page loads against the redirect URL.
 * request passes calls straight to Utility.openUrl, and setAccessToken is how AuthDialogListener
 * stores the token.
 */
package com.valdelio.se.sina.weibo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

/**
 * 新浪微博入口(单例): 应用信息, 授权, 接口请求
 */
public class Weibo {

	/**
	 * 新浪微博地址, 由设置 se.sina.base 指定
	 */
	private static final String BASE = System.getProperty("se.sina.base", "https://api.weibo.com/");

	/**
	 * All API endpoints are built on this, so overriding the se.sina.base property moves both
	 * authorization and API calls.
	 */
	public static String SERVER = BASE + "2/";

	private static String APP_KEY = "";
	private static String APP_SECRET = "";

	private static Weibo mWeiboInstance = null;

	private AccessToken mAccessToken = null;
	private String mRedirectUrl;

	private Weibo() {
	}

	/**
	 * Synchronized so that two threads calling at once cannot create two instances.
	 */
	public synchronized static Weibo getInstance() {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Weibo();
		}
		return mWeiboInstance;
	}

	public void setAccessToken(AccessToken token) {
		mAccessToken = token;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	/**
	 * The key and secret are static fields, so this instance method changes them for every caller,
	 * including the static getters.
	 */
	public void setupConsumerConfig(String consumer_key, String consumer_secret) {
		APP_KEY = consumer_key;
		APP_SECRET = consumer_secret;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	public static String getAppSecret() {
		return APP_SECRET;
	}

	public void setRedirectUrl(String url) {
		mRedirectUrl = url;
	}

	public String getRedirectUrl() {
		return mRedirectUrl;
	}

	/**
	 * OAuth2 授权页面地址(response_type=token, 结果在回调地址的 # 之后)
	 */
	public String getAuthorizeUrl() {
		// response_type=token makes the server return the token in the redirect fragment. The
		// redirect URL is encoded, because it is nested inside this query string.
		return BASE + "oauth2/authorize?client_id=" + APP_KEY + "&response_type=token&redirect_uri="
				+ Uri.encode(mRedirectUrl) + "&display=mobile";
	}

	/**
	 * 同步请求, 返回响应内容; 接口返回错误时抛出 WeiboException
	 */
	public String request(Context context, String url, WeiboParameters params, String httpMethod,
			Token token) throws WeiboException {
		// context is not used on this path; any error is thrown as WeiboException rather than
		// returned.
		return Utility.openUrl(url, httpMethod, params, token);
	}

	/**
	 * 在对话框中打开授权页面, 结果交给 listener
	 */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		new WeiboDialog(activity, getAuthorizeUrl(), listener).show();
	}

}
