/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits. For example, ""
 * always gives the same fixed 32-character string.
 */
package com.valdelio.se.security;

import java.security.MessageDigest;

public class MyMD5 {

	/**
	 * 字符串 UTF-8 字节的 MD5，32 位小写十六进制。
	 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer(32);
			for (byte b : digest) {
				// Each byte gives two digits, high nibble first; the mask keeps negative bytes
				// from producing wrong digits.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 与 UTF-8 总是可用
			throw new RuntimeException(e);
		}
	}
}
