package com.brasarel.bean;

import java.util.Date;

/**
 * 朋友账户的基础信息
 */
public class SCFriendBaseInfo {
	/**
	 * 朋友最大数量
	 */
	public static final int MAX_FRIEND_COUNT = 200;
	/**
	 * 拥有者标识
	 */
	private Long ownerID;
	/**
	 * 好友标识
	 */
	private Long friendID;
	/**
	 * 好友别名
	 */
	private String friendAlias;
	/**
	 * 好友性别
	 */
	private Integer friendGender;
	/**
	 * 朋友头像
	 */
	private String friendHeadAddr;
	/**
	 * 朋友房间号
	 */
	private String friendRoom;
	/**
	 * 添加日期
	 */
	private Date addDate;
	/**
	 * 朋友类型(0:朋友 1:黑名单)
	 */
	private Integer friendType;

	/**
	 * 获取拥有者标识
	 * 
	 * @return 返回拥有者的标识
	 */
	public Long getOwnerID() {
		// MAX_FRIEND_COUNT (200) is only declared here. This class neither counts friends nor
		// enforces the limit.
		return ownerID;
	}

	/**
	 * 设置拥有者标识
	 * 
	 * @param ownerID
	 *            设定拥有者的标识
	 */
	public void setOwnerID(Long ownerID) {
		this.ownerID = ownerID;
	}

	/**
	 * 获取好友标识
	 * 
	 * @return 返回拥有者朋友的标识
	 */
	public Long getFriendID() {
		return friendID;
	}

	/**
	 * 设置好友编号
	 * 
	 * @param friendID
	 *            设定拥有者好友的编号
	 */
	public void setFriendID(Long friendID) {
		this.friendID = friendID;
	}

	/**
	 * 获取好友别名
	 * 
	 * @return 返回拥有者的朋友别名
	 */
	public String getFriendAlias() {
		return friendAlias;
	}

	/**
	 * 设置好友别名
	 * 
	 * @param friendAlias
	 *            设定好友的别名
	 */
	public void setFriendAlias(String friendAlias) {
		this.friendAlias = friendAlias;
	}

	/**
	 * 获取好友性别
	 * 
	 * @return 返回好友的性别标识
	 */
	public Integer getFriendGender() {
		return friendGender;
	}

	/**
	 * 设置朋友性别
	 * 
	 * @param friendGender
	 *            设定好友的性别标识
	 */
	public void setFriendGender(Integer friendGender) {
		this.friendGender = friendGender;
	}

	/**
	 * 获取朋友头像
	 * 
	 * @return 返回拥有者朋友的头像地址
	 */
	public String getFriendHeadAddr() {
		return friendHeadAddr;
	}

	/**
	 * 设置朋友头像
	 * 
	 * @param friendHeadAddr
	 *            设定拥有者朋友的头像地址
	 */
	public void setFriendHeadAddr(String friendHeadAddr) {
		this.friendHeadAddr = friendHeadAddr;
	}

	/**
	 * 获取朋友房间号
	 * 
	 * @return 返回拥有者朋友的房间号
	 */
	public String getFriendRoom() {
		return friendRoom;
	}

	/**
	 * 设置朋友房间号
	 * 
	 * @param friendRoom
	 *            设定好友的房间号
	 */
	public void setFriendRoom(String friendRoom) {
		this.friendRoom = friendRoom;
	}

	/**
	 * 获取添加日期
	 * 
	 * @return 返回拥有者加朋友的时间
	 */
	public Date getAddDate() {
		return addDate;
	}

	/**
	 * 设置添加日期
	 * 
	 * @param addDate
	 *            设定拥有者添加朋友的时间
	 */
	public void setAddDate(Date addDate) {
		this.addDate = addDate;
	}

	/**
	 * 获取朋友类型
	 * 
	 * @return 返回朋友类型(0:朋友 1:黑名单)
	 */
	public Integer getFriendType() {
		return friendType;
	}

	/**
	 * 设置朋友类型
	 * 
	 * @param friendType
	 *            设定朋友类型(0:朋友 1:黑名单)
	 */
	public void setFriendType(Integer friendType) {
		// Friends and blacklisted users share this one record type, told apart only by this value.
		// Null or any other number is stored without check.
		this.friendType = friendType;
	}

	public static String GetJsonName() {
		return "friend";
	}

	public static String GetListJsonName() {
		return "friends";
	}

	public static String GetUniqueFiledName() {
		// The unique field is ownerID. One owner can have up to MAX_FRIEND_COUNT entries, so this
		// name alone does not pick out a single friend. A single entry needs friendID as well.
		return "ownerID";
	}
}
