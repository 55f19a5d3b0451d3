/*
 * Holds the fields of a login or registration reply; getCode tells success from failure, and msg
 * is kept only for toString.
 */
package com.valdelio.se.entity;

/**
 * 登录/注册返回的帐户信息：code 为 "1" 表示成功。
 */
public class AccountEntity {

	private String code;
	private String userid;
	private String username;
	private String msg;

	public AccountEntity(String code, String userid, String username, String msg) {
		this.code = code;
		this.userid = userid;
		this.username = username;
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	@Override
	public String toString() {
		return "AccountEntity [code=" + code + ", userid=" + userid
				+ ", username=" + username + ", msg=" + msg + "]";
	}
}
