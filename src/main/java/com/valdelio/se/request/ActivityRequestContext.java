/*
 * A Serializable bundle of a request id and optional image URL and image id, handed to the next
 * screen through BaseActivity.moveNextActivity.
 */
package com.valdelio.se.request;

import java.io.Serializable;

/**
 * 启动 Activity 时经 Intent 的 "initRequest" 传递的请求上下文。
 */
public class ActivityRequestContext implements Serializable {
	private static final long serialVersionUID = 1L;

	private int requestID;
	private String imgUrl;
	private String imgId;

	public ActivityRequestContext() {
	}

	public ActivityRequestContext(int requestID) {
		this.requestID = requestID;
	}

	public int getRequestID() {
		return requestID;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
}
