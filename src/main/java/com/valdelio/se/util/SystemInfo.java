/*
 * Captures the device model and app version name in initSystemInfo and builds URL-encoded query
 * values from them. initSystemInfo has to run before getDevice or getAppInfo, since they encode
 * these fields.
 */
package com.valdelio.se.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

/**
 * 设备与版本信息，用于取用户 key 和发送统计。
 */
public class SystemInfo {

	private static final String STAT_URL = "http://stat.example/stat";

	private String device;
	private String version;

	public SystemInfo() {
	}

	public void initSystemInfo(Context context) {
		device = Build.MODEL;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// Missing package info leaves the version empty rather than null.
			version = "";
		}
	}

	/**
	 * 设备型号，已做 URL 编码。
	 */
	public String getDevice() {
		return encode(device);
	}

	/**
	 * 统计地址。swithes: "0" 读取, "1" 写入。
	 */
	public String getAppInfo(String userkey, String swithes, String enters) {
		// Every value is UTF-8 URL-encoded, so for example a space in the model name becomes '+'.
		return STAT_URL + "?uk=" + encode(userkey) + "&sw=" + encode(swithes)
				+ "&en=" + encode(enters) + "&ua=" + encode(device)
				+ "&ver=" + encode(version) + "&pid=" + encode(Utility.PRODUCTID);
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this fallback is not reached.
			return s;
		}
	}
}
