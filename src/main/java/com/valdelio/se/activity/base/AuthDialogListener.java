/*
 * Receives the outcome of the Sina Weibo authorization dialog. On success it installs the OAuth2
 * header and a new AccessToken on the Weibo singleton, then stores the token and uid in shared
 * preferences. It also clears the stored user name so the share screen fetches it again. Every
 * failure or cancel path only shows a toast, so nothing persisted is changed.
 */
package com.valdelio.se.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.valdelio.se.sina.weibo.AccessToken;
import com.valdelio.se.sina.weibo.DialogError;
import com.valdelio.se.sina.weibo.Oauth2AccessTokenHeader;
import com.valdelio.se.sina.weibo.Utility;
import com.valdelio.se.sina.weibo.Weibo;
import com.valdelio.se.sina.weibo.WeiboDialogListener;
import com.valdelio.se.sina.weibo.WeiboException;
import com.valdelio.se.ui.WeiboShareActivity;
import com.valdelio.se.ui.WeiboShareLoginActivity;
import com.valdelio.se.util.SharedPreferencesManager;
import com.valdelio.se.util.ToastBasic;

/**
 * 新浪微博授权结果: 成功时保存 access_token 与 uid(weibo_share/sina_token, sina_uid)
 */
public class AuthDialogListener implements WeiboDialogListener {

	private Context mContext;

	public AuthDialogListener(Context context, Activity activity) {
		mContext = context;
	}

	@Override
	public void onComplete(Bundle values) {
		// The Bundle comes from Utility.handleRedirectUrl, which merges the query and fragment
		// parameters of the redirect URL, so either key may be null if the server omitted it.
		String token = values.getString("access_token");
		String uid = values.getString("uid");
		// The header must be set before later requests, because Utility.openUrl adds the
		// Authorization header only when both this and a token are present.
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		Weibo.getInstance().setAccessToken(new AccessToken(token, Weibo.getAppSecret()));
		// 同时设置 WeiboShareLoginActivity.sina_uid
		SharedPreferencesManager.writeWeiboShare(mContext, WeiboShareActivity.SINAWEIBO, token, uid);
		// 新帐号的名字由分享页面重新获取
		WeiboShareLoginActivity.sina_name = "";
		// The name is reset in both the static field and preferences, so a previous account's name
		// is not shown with the new token.
		SharedPreferencesManager.writeWeiboUserName(mContext, WeiboShareActivity.SINAWEIBO, "");
		ToastBasic.showToast("新浪微博授权成功");
	}

	@Override
	public void onError(DialogError e) {
		ToastBasic.showToast("新浪微博授权失败: " + e.getMessage());
	}

	@Override
	public void onCancel() {
		ToastBasic.showToast("已取消新浪微博授权");
	}

	@Override
	public void onWeiboException(WeiboException e) {
		// WeiboException carries the API error message; onError above covers the dialog's own
		// page-load failures instead.
		ToastBasic.showToast("新浪微博授权失败: " + e.getMessage());
	}

}
