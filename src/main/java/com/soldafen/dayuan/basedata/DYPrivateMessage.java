/*
 * Carries one private message between two users. It holds the id, nickname, gender and head-image
 * address of both the sender and the receiver, plus the message id, content, URI and send time.
 * Every member is a plain field with a getter and setter, and nothing is validated or derived.
 */
package com.soldafen.dayuan.basedata;

public class DYPrivateMessage {
    private String msgID;
    /**
     * Ids, genders and the send time use boxed types, so they are null until set. Unboxing an
     * unset getter result into a primitive throws NullPointerException.
     */
    private Long fromUserID;
    private String fromUserNickname;
    private Integer fromUserGender;
    private String fromUserHeadAddr;
    /**
     * The receiver fields mirror the sender fields one for one.
     */
    private Long toUserID;
    private String toUserNickname;
    private Integer toUserGender;
    private String toUserHeadAddr;
    private String msgContent;
    private String msgURI;
    /**
     * The send time is kept as a bare Long, and this class fixes no unit for it.
     */
    private Long sendDate;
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
