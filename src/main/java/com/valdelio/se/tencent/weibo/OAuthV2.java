/*
 * Holds the app settings and the result of the implicit grant. The login activity fills the client
 * id and redirect address, parseAccessTokenAndOpenId stores the token and openid, and
 * getTokenParamsList turns them into the parameters that QHttpClient adds to each request.
 */
package com.valdelio.se.tencent.weibo;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * OAuth 2.0 授权信息(应用信息与 access_token, openid, openkey)
 */
public class OAuthV2 extends OAuth {

	private String redirectUri;
	private String clientId;
	private String clientSecret;
	/**
	 * Starting these as empty strings keeps them non-null when they are URL-encoded before a login
	 * or after logout.
	 */
	private String accessToken = "";
	private String expiresIn = "";
	private String openid = "";
	private String openkey = "";

	public OAuthV2(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	@Override
	public List<NameValuePair> getTokenParamsList() {
		// The order is fixed: consumer key, token, openid, then scope=all. These pairs follow the
		// caller's own parameters in every request.
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("oauth_consumer_key", clientId));
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("openid", openid));
		params.add(new BasicNameValuePair("scope", "all"));
		return params;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setOpenkey(String openkey) {
		this.openkey = openkey;
	}

}
