/*
 * Carries a Weibo error message with a numeric status. openUrl fills the status from error_code or
 * the HTTP status, and handleRedirectUrl from the redirect. The wrapping constructor leaves the
 * status at -1.
 */
package com.valdelio.se.sina.weibo;

/**
 * 新浪微博接口返回的错误, statusCode 为 error_code(没有时为 HTTP 状态码, 网络异常为 -1)
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the message-and-code constructor sets this; a wrapped I/O failure keeps -1.
	 */
	private int mStatusCode = -1;

	public WeiboException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	public WeiboException(Exception cause) {
		super(cause);
	}

	public int getStatusCode() {
		return mStatusCode;
	}

}
