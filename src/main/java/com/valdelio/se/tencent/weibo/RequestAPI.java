/*
 * Contract for the HTTP layer: a GET with URL parameters, a POST with body parameters, and a file
 * post with both. Each request takes an OAuth object and returns the response text. A shutdown
 * call releases the connection.
 */
package com.valdelio.se.tencent.weibo;

import java.util.List;

import org.apache.http.NameValuePair;

public interface RequestAPI {

	public abstract String getResource(String url,
			List<NameValuePair> urlParams, OAuth oauth) throws Exception;

	public abstract String postContent(String url,
			List<NameValuePair> bodyParams, OAuth oauth) throws Exception;

	public abstract String postFile(String url, List<NameValuePair> urlParams,
			List<NameValuePair> bodyParams, OAuth oauth) throws Exception;

	public abstract void shutdownConnection();

}
