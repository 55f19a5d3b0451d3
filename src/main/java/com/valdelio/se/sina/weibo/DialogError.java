/*
 * A Throwable carrying the text of a page-load failure, passed to WeiboDialogListener.onError.
 */
package com.valdelio.se.sina.weibo;

/**
 * 授权页面加载失败
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}

}
