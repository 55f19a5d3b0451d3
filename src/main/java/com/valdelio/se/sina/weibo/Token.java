/*
 * Holds a token string and its secret. It can be built empty or parsed from a form-encoded reply,
 * and both fields start as empty strings.
 */
package com.valdelio.se.sina.weibo;

import android.os.Bundle;

/**
 * 令牌: token 与 secret
 */
public class Token {

	protected String mToken = "";
	protected String mSecret = "";

	public Token() {
	}

	/**
	 * response 形如 oauth_token=xxx&oauth_token_secret=yyy
	 */
	public Token(String response) {
		// Missing keys leave the fields null, not empty, because the Bundle returns null for
		// absent keys.
		Bundle values = Utility.decodeUrl(response);
		mToken = values.getString("oauth_token");
		mSecret = values.getString("oauth_token_secret");
	}

	public String getToken() {
		return mToken;
	}

	public String getSecret() {
		return mSecret;
	}

}
