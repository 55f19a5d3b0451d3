/*
 * Holds the comment-list reply as code, message and a list of comments; callers must check the
 * code and null before using the list.
 */
package com.valdelio.se.entity;

import java.util.ArrayList;

/**
 * 评论列表的返回结果：code "1" 有数据，"-1" 无评论；list 可能为 null。
 */
public class WeiBoCommentEntity {

	private String code;
	private String msg;
	private ArrayList<Comment> dataSource;

	public WeiBoCommentEntity(String code, String msg, ArrayList<Comment> dataSource) {
		this.code = code;
		this.msg = msg;
		this.dataSource = dataSource;
	}

	public ArrayList<Comment> getDataSource() {
		return dataSource;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
