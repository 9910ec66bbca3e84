/*
 * Plain mutable holder pairing a Long timestamp with one SCFriendBaseInfo; GetJsonName returns the
 * fixed key "addfriendret" for it.
 */
package com.brasarel.bean;

public class SCAddFriendRetInfo {
	private  Long lastTimestamp;
	private  SCFriendBaseInfo friend;
	
	public  Long getLastTimestamp() {
		return lastTimestamp;
	}
	public  void setLastTimestamp(Long timestamp) {
		this.lastTimestamp = timestamp;
	}
	public  SCFriendBaseInfo getFriend() {
		return friend;
	}
	public  void setFriend(SCFriendBaseInfo val) {
		this.friend = val;
	}
	public static String GetJsonName() {
		return "addfriendret";
	}
}
