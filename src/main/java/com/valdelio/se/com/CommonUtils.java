/*
 * Small string helpers used across the app: a blank check, UTF-8 decoding of response bytes, and a
 * split that keeps empty fields.
 */
package com.valdelio.se.com;

import com.valdelio.se.util.Utility;

public class CommonUtils {

	/**
	 * null 或去掉空白后为空时返回 true。
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 把网络返回的字节按 UTF-8 转为字符串。
	 */
	public static String toUTF8Str(byte[] data) throws Exception {
		return new String(data, "UTF-8");
	}

	/**
	 * 按分隔符拆分，保留空元素，如 "1.0,http://..." 得到 {"1.0","http://..."}。
	 * source 为 null 或 "" 时返回 null。
	 */
	public static String[] split(String source, String sep) {
		// The final argument true is what keeps empty elements, so "a,,b" gives three parts.
		return Utility.split(source, sep, true);
	}
}
