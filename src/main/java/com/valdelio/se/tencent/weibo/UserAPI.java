/*
 * Fetches the current user's profile with a GET through its own QHttpClient; format, oauth_version
 * and the token parameters all go in the query.
 */
package com.valdelio.se.tencent.weibo;

import org.apache.http.message.BasicNameValuePair;

/**
 * 帐户相关接口
 */
public class UserAPI {

	private String oauthVersion;
	private RequestAPI requestAPI = new QHttpClient();

	public UserAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	/**
	 * 当前用户的资料, 返回 JSON, 名字在 data.name
	 */
	public String info(OAuth oAuth, String format) throws Exception {
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("format", format));
		params.add(new BasicNameValuePair("oauth_version", oauthVersion));
		return requestAPI.getResource(QHttpClient.getServer() + "api/user/info", params, oAuth);
	}

	/**
	 * Disconnects only the connection opened through this instance.
	 */
	public void shutdownConnection() {
		requestAPI.shutdownConnection();
	}

}
