/*
 * Pairs a user ID with one other Long ID as a small result object. Both start as null until set,
 * and a static method gives its fixed name.
 */
package com.brasarel.bean;

public class SCUserOperateRetInfo {
	private Long userID;
	private Long keyID;
	
	public Long getKeyID() {
		return keyID;
	}

	public void setKeyID(Long keyID) {
		this.keyID = keyID;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public static String GetJsonName() {
		return "useropret";
	}
}
