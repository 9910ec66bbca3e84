/*
 * encrypt and decrypt each build a new cipher through getCipher, from the fixed key and the
 * ECB/PKCS5 transformation, so no cipher state is shared between calls. encrypt writes each cipher
 * byte as two upper-case hex digits, and decrypt reads them back two digits at a time. Errors from
 * the cipher or from bad hex are thrown to the caller.
 */
package com.soldafen.dayuan.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) for the card fields sent to and read from the server; the cipher text
 * travels as upper-case hex. The key is shared with the server.
 */
public class DesUtil
{
	// 与服务器共用的密钥（占位值，前8字节为DES密钥）
	private static final String DES_KEY = "DES_KEY_PLACEHOLDER";
	private static final String DES_TRANSFORMATION = "DES/ECB/PKCS5Padding";
	
	private static Cipher getCipher(int nMode) throws Exception {
		// DESKeySpec takes only the first 8 bytes of the key bytes as the DES key.
		DESKeySpec keySpec = new DESKeySpec(DES_KEY.getBytes("UTF-8"));
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
		cipher.init(nMode, key);
		return cipher;
	}
	
	/**
	 * 加密明文（UTF-8），返回十六进制文本。
	 */
	public static String encrypt(String strPlain) throws Exception {
		// PKCS5 padding always adds 1 to 8 bytes. A 5-byte text becomes 8 cipher bytes (16 hex
		// digits), and an 8-byte text becomes 16 bytes (32 hex digits).
		byte[] arrCipher = getCipher(Cipher.ENCRYPT_MODE).doFinal(strPlain.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder(arrCipher.length * 2);
		for (byte b : arrCipher) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
	
	/**
	 * 解密encrypt得到的十六进制文本。
	 */
	public static String decrypt(String strCipher) throws Exception {
		// An odd last hex digit is dropped by the integer division. parseInt with radix 16 accepts
		// upper or lower case.
		int nLen = strCipher.length() / 2;
		byte[] arrCipher = new byte[nLen];
		for (int i = 0; i < nLen; i++) {
			// Values above 127 wrap when cast, e.g. "FF" becomes the byte -1, which is the same
			// bit pattern that encrypt wrote.
			arrCipher[i] = (byte) Integer.parseInt(strCipher.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(arrCipher), "UTF-8");
	}
}
