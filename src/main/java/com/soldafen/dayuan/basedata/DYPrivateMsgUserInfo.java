/*
 * Summarises one conversation partner for a private message list: user id, alias, gender,
 * head-image address, message count and the date of the last message sent. All members are plain
 * getter and setter pairs.
 */
package com.soldafen.dayuan.basedata;

import java.util.Date;

public class DYPrivateMsgUserInfo {
    /**
     * Unset primitive fields read as 0, and lastSendDate reads as null. The Date is stored and
     * returned as the same object, so changing it changes this record.
     */
    private long userID;
    private String userAlias;
    private int userGender;
    private String userHeadAddr;
    private int msgCount;
    private Date lastSendDate;
    
	public long getUserID() {
		return userID;
	}
	public void setUserID(long userID) {
		this.userID = userID;
	}
	public int getMsgCount() {
		return msgCount;
	}
	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}
	public Date getLastSendDate() {
		return lastSendDate;
	}
	public void setLastSendDate(Date lastSendDate) {
		this.lastSendDate = lastSendDate;
	}
	public String getUserAlias() {
		return userAlias;
	}
	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}
	public int getUserGender() {
		return userGender;
	}
	public void setUserGender(int userGender) {
		this.userGender = userGender;
	}
	public String getUserHeadAddr() {
		return userHeadAddr;
	}
	public void setUserHeadAddr(String userHeadAddr) {
		this.userHeadAddr = userHeadAddr;
	}
}
