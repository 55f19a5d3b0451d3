/*
 * Static app settings shared across screens, plus small string helpers.
 */
package com.valdelio.se.util;

import com.valdelio.se.com.CommonUtils;

public class Util {

	/** 用户设置的字号 */
	public static int fontSize = 16;
	/** 统计用的设备与版本信息 */
	public static SystemInfo systeminfo;
	/** 最近一次网络检查的结果 */
	public static boolean isNetWork;

	/**
	 * 取 URL 路径的最后一段（去掉 ? 与 # 之后的部分），用作缓存键和文件名。
	 * 对已是文件名的字符串返回其本身。
	 */
	public static String getFileNameFromUrl(String url) {
		// Cuts at '?' or '#', whichever comes first, then keeps the text after the last '/'. For
		// example, "a/b.png?v=1#x" yields "b.png", and "b.png" yields itself.
		int end = url.length();
		int q = url.indexOf('?');
		if (q >= 0) {
			end = q;
		}
		int h = url.indexOf('#');
		if (h >= 0 && h < end) {
			end = h;
		}
		String path = url.substring(0, end);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static boolean isNull(String str) {
		return CommonUtils.isNull(str);
	}
}
