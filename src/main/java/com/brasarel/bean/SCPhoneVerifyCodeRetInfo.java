/*
 * Holds a phone number and the returned code field; only a single-object JSON label is defined, so
 * it has no list form or key.
 */
package com.brasarel.bean;

/**
 * 获取手机验证码的返回。verifyCode 为验证码的哈希（AndroidHashUtil.quickCreateHash），不是明文。
 */
public class SCPhoneVerifyCodeRetInfo {
	private String phoneNumber;
	private String verifyCode;
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getVerifyCode() {
		return verifyCode;
	}
	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
	
	/**
	 * Static, so the label can be read without an instance.
	 */
	public static String GetJsonName() {
		return "phoneverifycoderet";
	}
}
