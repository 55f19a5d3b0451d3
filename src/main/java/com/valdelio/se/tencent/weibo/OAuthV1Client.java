/*
 * Sets or clears the credentials held in the static WeiboShareLoginActivity.oAuth field, which the
 * login activity also writes.
 */
package com.valdelio.se.tencent.weibo;

import com.valdelio.se.ui.WeiboShareLoginActivity;

/**
 * 腾讯微博当前使用的授权
 */
public class OAuthV1Client {

	/**
	 * 以 oAuth 作为当前授权; 传入 null 时清除当前授权的 access_token(注销)
	 */
	public static void accessToken(OAuthV2 oAuth) {
		if (oAuth != null) {
			WeiboShareLoginActivity.oAuth = oAuth;
		} else if (WeiboShareLoginActivity.oAuth != null) {
			// Logout keeps the object and its app settings but empties the token; when nothing is
			// stored, null does nothing.
			WeiboShareLoginActivity.oAuth.setAccessToken("");
		}
	}

}
