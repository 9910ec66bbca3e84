/*
 * Holds the user, the removed friend and a timestamp, all as boxed Longs that stay null until set;
 * only a single-object label is defined.
 */
package com.brasarel.bean;

/**
 * Result of removing a friend. It is labelled with the JSON name "removefriendret".
 */
public class SCRemoveFriendRetInfo {
	private  Long user;
	private  Long friend;
	private  Long lastTimestamp;
	
	public  Long getUser() {
		return user;
	}
	public  void setUser(Long user) {
		this.user = user;
	}
	public  Long getFriend() {
		return friend;
	}
	public  void setFriend(Long friend) {
		this.friend = friend;
	}
	public  Long getLastTimestamp() {
		return lastTimestamp;
	}
	/**
	 * The parameter name differs from the field, so the assignment must go through this.
	 */
	public  void setLastTimestamp(Long timestamp) {
		this.lastTimestamp = timestamp;
	}
	public static String GetJsonName() {
		return "removefriendret";
	}
}
