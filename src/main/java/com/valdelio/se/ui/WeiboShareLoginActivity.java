/*
 * Binds a microblog account inside a WebView. onCreate picks the provider from the "type" extra
 * and loads its authorize page, and the WebViewClient checks every address against that provider's
 * redirect address. The first match is handled once and the activity then finishes: Sina goes
 * through Utility.handleRedirectUrl with an AuthDialogListener, and Tencent parses the fragment
 * into the static oAuth and saves it. The static fields serve other classes as the current account
 * state.
 */
package com.valdelio.se.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdelio.se.R;
import com.valdelio.se.activity.base.AuthDialogListener;
import com.valdelio.se.sina.weibo.Utility;
import com.valdelio.se.sina.weibo.Weibo;
import com.valdelio.se.tencent.weibo.OAuthV2;
import com.valdelio.se.tencent.weibo.OAuthV2Client;
import com.valdelio.se.util.SharedPreferencesManager;
import com.valdelio.se.util.ToastBasic;

/**
 * 绑定微博帐号: 在 WebView 中打开授权页面(extra type: 0 新浪, 1 腾讯), 拦截回调地址并保存 token
 */
public class WeiboShareLoginActivity extends Activity {

	public static String sina_name = "";
	public static String tencent_name = "";
	public static String sina_uid = "";

	/**
	 * 腾讯微博授权信息与应用信息
	 */
	public static OAuthV2 oAuth;
	public static String redirectUri = "http://www.tencent.com/zh-cn/index.shtml";
	public static String clientId = "YOUR_TENCENT_APP_KEY";
	public static String clientSecret = "YOUR_TENCENT_APP_SECRET";

	/**
	 * 0 selects the Sina flow; any other value selects Tencent.
	 */
	private int type;
	/**
	 * Prevents handling the redirect twice, since both shouldOverrideUrlLoading and onPageStarted
	 * can see the same address.
	 */
	private boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibologin);
		type = getIntent().getIntExtra("type", 0);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleRedirectUrl(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (handleRedirectUrl(url)) {
					// Stops the redirect address from loading, so the WebView never displays it.
					view.stopLoading();
					return;
				}
				super.onPageStarted(view, url, favicon);
			}
		});
		if (type == 0) {
			Weibo weibo = Weibo.getInstance();
			weibo.setupConsumerConfig("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
			weibo.setRedirectUrl("http://www.sina.com");
			webView.loadUrl(weibo.getAuthorizeUrl());
		} else {
			// A fresh OAuthV2 replaces any earlier one, so the static field holds credentials
			// without a token until the redirect is parsed.
			oAuth = new OAuthV2(redirectUri);
			oAuth.setClientId(clientId);
			oAuth.setClientSecret(clientSecret);
			webView.loadUrl(OAuthV2Client.generateImplicitGrantUrl(oAuth));
		}
	}

	/**
	 * 回调地址: 新浪交给 AuthDialogListener, 腾讯保存 # 之后的 access_token=..&expires_in=..&openid=..&openkey=..
	 */
	private boolean handleRedirectUrl(String url) {
		// The match is by prefix, so any address starting with the redirect address counts,
		// including ones that carry a fragment or query.
		if (!url.startsWith(type == 0 ? Weibo.getInstance().getRedirectUrl() : redirectUri)) {
			return false;
		}
		if (!done) {
			done = true;
			if (type == 0) {
				Utility.handleRedirectUrl(url, new AuthDialogListener(getApplicationContext(), this));
			} else {
				// Without a '#', indexOf returns -1 and the whole address is parsed; the parse
				// then fails because there is no token or openid.
				String fragment = url.substring(url.indexOf('#') + 1);
				if (OAuthV2Client.parseAccessTokenAndOpenId(fragment, oAuth)) {
					// readWeiboShare 读出后交给 parseAccessTokenAndOpenId
					SharedPreferencesManager.writeTencentWeiboShare(this, 1, fragment);
					// Emptying the name in memory and in preferences drops any name left from an
					// earlier binding.
					tencent_name = "";
					SharedPreferencesManager.writeWeiboUserName(this, 1, "");
					ToastBasic.showToast("腾讯微博授权成功");
				} else {
					ToastBasic.showToast("腾讯微博授权失败");
				}
			}
			finish();
		}
		// Returns true for every matching address, even once done is set, so later redirects are
		// also kept from loading.
		return true;
	}

}
