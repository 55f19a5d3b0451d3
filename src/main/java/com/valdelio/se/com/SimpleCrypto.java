/*
 * Symmetric AES encryption of text under a password-like seed. Both directions build their Cipher
 * the same way, by hashing the seed, so the same seed is needed to decrypt. Ciphertext is carried
 * as lowercase hex, two characters per byte.
 */
package com.valdelio.se.com;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：密钥取 seed 的 SHA-256 前 16 字节，密文以十六进制字符串表示。
 */
public class SimpleCrypto {

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] result = cipher(Cipher.ENCRYPT_MODE, seed).doFinal(cleartext.getBytes("UTF-8"));
		StringBuffer sb = new StringBuffer(result.length * 2);
		for (byte b : result) {
			// Each byte becomes its high and then its low nibble as hex digits; the mask drops the
			// sign extension, so byte -1 becomes "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		// Each pair of hex characters becomes one byte. An odd-length input silently ignores its
		// last character, and a bad padding makes doFinal throw.
		byte[] enc = new byte[encrypted.length() / 2];
		for (int i = 0; i < enc.length; i++) {
			enc[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(enc), "UTF-8");
	}

	private static Cipher cipher(int mode, String seed) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Only the first 16 bytes of the 32-byte SHA-256 digest are used, which gives a 128-bit
		// AES key.
		c.init(mode, new SecretKeySpec(hash, 0, 16, "AES"));
		return c;
	}
}
