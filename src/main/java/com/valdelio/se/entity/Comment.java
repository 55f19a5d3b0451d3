/*
 * An immutable comment record; Serializable lets it be put into Intents or Bundles.
 */
package com.valdelio.se.entity;

import java.io.Serializable;

/**
 * 一条评论：用户名、时间、内容。
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	private String username;
	private String addtime;
	private String content;

	public Comment(String username, String addtime, String content) {
		this.username = username;
		this.addtime = addtime;
		this.content = content;
	}

	public String getUsername() {
		return username;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getContent() {
		return content;
	}
}
