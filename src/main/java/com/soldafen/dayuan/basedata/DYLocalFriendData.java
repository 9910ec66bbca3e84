/*
 * Adds chat-list fields to the base friend record: the time of the last chat, the unread message
 * count and the text of the last chat. Each is a plain getter and setter pair.
 */
package com.soldafen.dayuan.basedata;

import com.brasarel.bean.SCFriendBaseInfo;

public class DYLocalFriendData extends SCFriendBaseInfo {
    /**
     * Boxed Long, so it is null until set, while unreadCount defaults to 0.
     */
    private Long lastChatDate;
    private int unreadCount;
    private String lastChatContent;
	public Long getLastChatDate() {
		return lastChatDate;
	}
	public void setLastChatDate(Long lastChatDate) {
		this.lastChatDate = lastChatDate;
	}
	public int getUnreadCount() {
		return unreadCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	public String getLastChatContent() {
		return lastChatContent;
	}
	public void setLastChatContent(String lastChatContent) {
		this.lastChatContent = lastChatContent;
	}
}
