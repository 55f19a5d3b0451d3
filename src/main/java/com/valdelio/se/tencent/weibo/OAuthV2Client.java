/*
 * Builds the authorize address for the token-in-fragment flow and parses the fragment returned to
 * the redirect address into an OAuthV2. The login activity calls the first to load the page and
 * the second once the redirect address appears.
 */
package com.valdelio.se.tencent.weibo;

import android.net.Uri;

/**
 * OAuth 2.0 授权(implicit grant)
 */
public class OAuthV2Client {

	/**
	 * 授权页面地址, 结果在回调地址的 # 之后
	 */
	public static String generateImplicitGrantUrl(OAuthV2 oAuth) {
		// Only the redirect address is encoded; the client id goes into the query as it is.
		return QHttpClient.getServer() + "cgi-bin/oauth2/authorize?client_id=" + oAuth.getClientId()
				+ "&response_type=token&redirect_uri=" + Uri.encode(oAuth.getRedirectUri());
	}

	/**
	 * 解析 access_token=..&expires_in=..&openid=..&openkey=.., 有 access_token 与 openid 时写入 oAuth 并返回 true
	 */
	public static boolean parseAccessTokenAndOpenId(String responseData, OAuthV2 oAuth) {
		String accessToken = null, expiresIn = null, openid = null, openkey = null;
		// Example: "access_token=a&openid=o&x" gives token a and openid o, and the pair without
		// '=' is skipped. A key that repeats keeps its last value.
		for (String pair : responseData.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0) {
				continue;
			}
			String key = pair.substring(0, i);
			String value = pair.substring(i + 1);
			if (key.equals("access_token")) {
				accessToken = value;
			} else if (key.equals("expires_in")) {
				expiresIn = value;
			} else if (key.equals("openid")) {
				openid = value;
			} else if (key.equals("openkey")) {
				openkey = value;
			}
		}
		// On failure oAuth is left untouched, so a missing or blank token or openid never
		// overwrites earlier credentials.
		if (!QStrOperate.hasValue(accessToken) || !QStrOperate.hasValue(openid)) {
			return false;
		}
		oAuth.setAccessToken(accessToken);
		oAuth.setExpiresIn(expiresIn);
		oAuth.setOpenid(openid);
		oAuth.setOpenkey(openkey);
		return true;
	}

}
