/*
 * Posts status updates for the given credentials through a QHttpClient this instance owns. Each
 * method builds its parameter list and delegates to it, and shutdownConnection disconnects the
 * request last made through this instance.
 */
package com.valdelio.se.tencent.weibo;

import org.apache.http.message.BasicNameValuePair;

/**
 * 微博相关接口
 */
public class TAPI {

	/**
	 * Sent as oauth_version on every call, beside the token parameters QHttpClient adds.
	 */
	private String oauthVersion;
	private RequestAPI requestAPI = new QHttpClient();

	public TAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	/**
	 * 发表一条微博, 返回 JSON(ret, msg, errcode, data)
	 */
	public String add(OAuth oAuth, String format, String content, String clientip) throws Exception {
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("format", format));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("clientip", clientip));
		params.add(new BasicNameValuePair("oauth_version", oauthVersion));
		// A form POST: format, content, clientip and oauth_version go in the body together with
		// the token parameters.
		return requestAPI.postContent(QHttpClient.getServer() + "api/t/add", params, oAuth);
	}

	/**
	 * 发表一条带图片的微博, picpath 为本地图片路径
	 */
	public String addPic(OAuth oAuth, String format, String content, String clientip, String picpath)
			throws Exception {
		QArrayList urlParams = new QArrayList();
		// oauth_version and the token parameters travel in the query. The other fields, including
		// the pic path, become multipart parts.
		urlParams.add(new BasicNameValuePair("oauth_version", oauthVersion));
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("format", format));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("clientip", clientip));
		params.add(new BasicNameValuePair("pic", picpath));
		return requestAPI.postFile(QHttpClient.getServer() + "api/t/add_pic", urlParams, params, oAuth);
	}

	public void shutdownConnection() {
		requestAPI.shutdownConnection();
	}

}
