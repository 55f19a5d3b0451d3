/*
 * Gates android.util.Log calls on logMode: a message prints only when logMode is at or below its
 * level, so with Log.ERROR only e() writes output.
 */
package com.valdelio.se.util;

import android.util.Log;

/**
 * 日志工具类，按logMode控制日志输出
 *
 */
public class LogUtils {
	
	/**
	 * 当前logMode模式
	 */
	private static int logMode = Log.ERROR;
	
	public static void e(String tag, String msg) {
		if (logMode <= Log.ERROR) {
			Log.e(tag, msg);
		}
	}
	
	public static void w(String tag, String msg) {
		if (logMode <= Log.WARN) {
			Log.w(tag, msg);
		}
	}

	
	public static void i(String tag, String msg) {
		if (logMode <= Log.INFO) {
			Log.i(tag, msg);
		}
	}

	
	public static void d(String tag, String msg) {
		if (logMode <= Log.DEBUG) {
			Log.d(tag, msg);
		}
	}

	

}
