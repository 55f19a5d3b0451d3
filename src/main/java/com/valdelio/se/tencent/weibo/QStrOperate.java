/*
 * String checks; hasValue treats null, empty and whitespace-only strings alike as having no value.
 */
package com.valdelio.se.tencent.weibo;

/**
 * 字符串工具
 */
public class QStrOperate {

	/**
	 * 非 null 且去掉空白后不为空
	 */
	public static boolean hasValue(String str) {
		return str != null && str.trim().length() > 0;
	}

}
