/*
 * Bundles a SCUserBaseInfo with a Long time value and a session string as one result object. The
 * three fields are set and read independently, and any of them may be null.
 */
package com.brasarel.bean;

public class SCUserLoginRetInfo {
	private SCUserBaseInfo user;
	private Long curDateTime; //当前日期时间
	private String sessionID;
	
	public SCUserBaseInfo getUser() {
		return user;
	}
	
	public void setUser(SCUserBaseInfo user) {
		this.user = user;
	}

	public Long getCurDateTime() {
		return curDateTime;
	}

	public void setCurDateTime(Long curDateTime) {
		this.curDateTime = curDateTime;
	}


	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * This class has no list-name or key-name method, unlike most beans in this package; only this
	 * single name string is provided.
	 */
	public static String GetJsonName() {
		return "userloginret";
	}
}
