/*
 * An OAuth2 token that stores the access token together with a secret, reusing Token's fields.
 */
package com.valdelio.se.sina.weibo;

/**
 * OAuth2 授权得到的 access_token
 */
public class AccessToken extends Token {

	public AccessToken(String token, String secret) {
		mToken = token;
		mSecret = secret;
	}

}
