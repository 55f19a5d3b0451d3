/*
 * Base type for credentials; QHttpClient appends getTokenParamsList() after the caller's
 * parameters on every request.
 */
package com.valdelio.se.tencent.weibo;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 授权信息; 每个请求附带 getTokenParamsList() 中的参数
 */
public abstract class OAuth {

	public abstract List<NameValuePair> getTokenParamsList();

}
