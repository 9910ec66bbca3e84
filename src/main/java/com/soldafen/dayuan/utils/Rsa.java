/*
 * sign decodes the Base64 key into a PKCS#8 spec and builds an RSA private key from it. It then
 * signs the UTF-8 bytes of the content with SHA1withRSA and returns the signature as Base64. Any
 * failure, whether a bad key, bad Base64 or a missing algorithm, is printed and returns an empty
 * string instead of throwing.
 */
package com.soldafen.dayuan.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA signature (SHA1withRSA) of a parameter string, with a Base64 PKCS#8 private key.
 */
public class Rsa
{
	private static final String SIGN_ALGORITHM = "SHA1withRSA";
	
	/**
	 * 以私钥对content（UTF-8）签名，返回Base64文本；私钥无法使用时返回空串。
	 */
	public static String sign(String strContent, String strPrivateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(strPrivateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initSign(key);
			signature.update(strContent.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 text on one line, with no line breaks inside it.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
