/*
 * Builds the Authorization header value by putting "OAuth2 " in front of a token's string.
 */
package com.valdelio.se.sina.weibo;

/**
 * OAuth2 请求头: Authorization: OAuth2 access_token
 */
public class Oauth2AccessTokenHeader {

	public Oauth2AccessTokenHeader() {
	}

	public String getWeiboAuthHeader(Token token) {
		return "OAuth2 " + token.getToken();
	}

}
