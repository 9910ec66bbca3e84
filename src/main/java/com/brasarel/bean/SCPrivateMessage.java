/*
 * Holds one private message between two users, with the sender's and receiver's ID, nickname,
 * gender code and head image address kept in matching fields, plus the content, send time and a
 * URI. Unlike the other beans, it has no static JSON key methods. Every field is a boxed type or
 * String and stays null until its setter runs.
 */
package com.brasarel.bean;

/**
 * 文件名称: SCPrivateMessage
 * 说     明: 私信
 */
public class SCPrivateMessage {
	/**
	 * The message ID is a String, while the user IDs below are Long.
	 */
	private String msgID;
	private Long fromUserID;
	private String fromUserNickname;
	private Integer fromUserGender;
	private String fromUserHeadAddr;
	/**
	 * The receiver fields mirror the sender fields above, one for one.
	 */
	private Long toUserID;
	private String toUserNickname;
	private Integer toUserGender;
	private String toUserHeadAddr;
	private String msgContent;
	/**
	 * The send time is stored as a Long rather than the Date the other beans use, so any
	 * conversion to a date is left to the caller.
	 */
	private Long sendDate;
	private String msgURI;

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public Long getFromUserID() {
		return fromUserID;
	}

	public void setFromUserID(Long fromUserID) {
		this.fromUserID = fromUserID;
	}
	
	public String getFromUserNickname() {
		return fromUserNickname;
	}
	
	public void setFromUserNickname(String fromUserNickname) {
		this.fromUserNickname = fromUserNickname;
	}
	
	public Integer getFromUserGender() {
		return fromUserGender;
	}

	public void setFromUserGender(Integer fromUserGender) {
		this.fromUserGender = fromUserGender;
	}

	public String getFromUserHeadAddr() {
		return fromUserHeadAddr;
	}

	public void setFromUserHeadAddr(String fromUserHeadAddr) {
		this.fromUserHeadAddr = fromUserHeadAddr;
	}

	public Long getToUserID() {
		return toUserID;
	}

	public void setToUserID(Long toUserID) {
		this.toUserID = toUserID;
	}
	
	public String getToUserNickname() {
		return toUserNickname;
	}

	public void setToUserNickname(String toUserNickname) {
		this.toUserNickname = toUserNickname;
	}
	
	public Integer getToUserGender() {
		return toUserGender;
	}

	public void setToUserGender(Integer toUserGender) {
		this.toUserGender = toUserGender;
	}

	public String getToUserHeadAddr() {
		return toUserHeadAddr;
	}

	public void setToUserHeadAddr(String toUserHeadAddr) {
		this.toUserHeadAddr = toUserHeadAddr;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public Long getSendDate() {
		return sendDate;
	}

	public void setSendDate(Long sendDate) {
		this.sendDate = sendDate;
	}
	
	public String getMsgURI() {
		return msgURI;
	}

	public void setMsgURI(String msgURI) {
		this.msgURI = msgURI;
	}
}
