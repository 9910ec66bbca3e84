/*
 * quickCreateHash turns the text into UTF-8 bytes and hands them, with the key, to createHash.
 * createHash runs the Mac and writes each result byte as two hex digits. Any exception is printed
 * and becomes a null return. quickCreateHashByBytes only forwards to quickCreateHash.
 */
package com.soldafen.dayuan.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed hash (HMAC-SHA1) of a text, as 40 lower-case hex digits, so that it can go into a URL
 * path as it is. The server computes the same function to compare passwords and codes.
 */
public class AndroidHashUtil
{
	private static final String HASH_ALGORITHM = "HmacSHA1";
	
	/**
	 * 以key计算text（UTF-8字节）的HMAC-SHA1，返回十六进制小写文本；失败返回null。
	 */
	public static String quickCreateHash(String strText, String strKey) {
		try {
			return createHash(strText.getBytes("UTF-8"), strKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 同quickCreateHash，用于可能含中文的文本（如房主姓名）：明确按UTF-8字节计算。
	 */
	public static String quickCreateHashByBytes(String strText, String strKey) {
		return quickCreateHash(strText, strKey);
	}
	
	private static String createHash(byte[] arrData, String strKey) throws Exception {
		Mac mac = Mac.getInstance(HASH_ALGORITHM);
		// The key is turned into UTF-8 bytes as well, so keys with non-ASCII characters hash the
		// same way as the text does.
		mac.init(new SecretKeySpec(strKey.getBytes("UTF-8"), HASH_ALGORITHM));
		byte[] arrHash = mac.doFinal(arrData);
		
		StringBuilder sb = new StringBuilder(arrHash.length * 2);
		for (byte b : arrHash) {
			// "& 0xFF" reads the byte as unsigned, so -1 gives "ff" and not a negative number.
			// "%02x" pads, so 10 gives "0a". The 20 HMAC-SHA1 bytes become 40 characters.
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
