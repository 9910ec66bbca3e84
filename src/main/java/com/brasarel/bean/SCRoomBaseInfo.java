package com.brasarel.bean;

/**
 * One room, addressed by building, unit and room strings, plus the community it belongs to.
 */
public class SCRoomBaseInfo {
	/**
	 * Type codes are 1, 11, 21 and 31, spaced by tens rather than consecutive. They cannot be used
	 * as array indexes or looped over as a range.
	 */
	public final static int ROOM_TYPE_MULTISTOREY = 1;		/* 1-普通多层住宅 */
	public final static int ROOM_TYPE_VILLA = 21;			/* 21-别墅 */
	public final static int ROOM_TYPE_ELEVATOR = 11;		/* 11-高层住宅 */
	public final static int ROOM_TYPE_STORE = 31;			/* 31-门市房 */
	
	//数据说明
	//1、房屋ID
	private Long roomID;
	//2、楼号
	private String buildDesc;
	//3、单元号
	private String unitDesc;
	//4、房号
	private String roomDesc;
	//5、所属小区ID
	private Long ownCommuID;
	//6、所属小区名称
	private String ownCommuName;
	//7、房屋信息
	private String roomInfo;
	//8、房屋类型
	private Integer roomType;
	/**
	 * @return the 1、房屋ID
	 */
	public Long getRoomID() {
		return roomID;
	}
	/**
	 * @param 1、房屋ID the roomID to set
	 */
	public void setRoomID(Long roomID) {
		this.roomID = roomID;
	}
	/**
	 * @return the 4、房号
	 */
	public String getRoomDesc() {
		return roomDesc;
	}
	/**
	 * @param 4、房号 the roomDesc to set
	 */
	public void setRoomDesc(String roomDesc) {
		this.roomDesc = roomDesc;
	}
	/**
	 * @return the 2、楼号
	 */
	public String getBuildDesc() {
		return buildDesc;
	}
	/**
	 * @param 2、楼号 the buildDesc to set
	 */
	public void setBuildDesc(String buildDesc) {
		this.buildDesc = buildDesc;
	}
	/**
	 * @return the 3、单元号
	 */
	public String getUnitDesc() {
		return unitDesc;
	}
	/**
	 * @param 3、单元号 the unitDesc to set
	 */
	public void setUnitDesc(String unitDesc) {
		this.unitDesc = unitDesc;
	}
	/**
	 * @return the 5、所属小区ID
	 */
	public Long getOwnCommuID() {
		return ownCommuID;
	}
	/**
	 * @param 5、所属小区ID the ownCommuID to set
	 */
	public void setOwnCommuID(Long ownCommuID) {
		this.ownCommuID = ownCommuID;
	}
	/**
	 * @return the 6、所属小区名称
	 */
	public String getOwnCommuName() {
		return ownCommuName;
	}
	/**
	 * @param 6、所属小区名称 the ownCommuName to set
	 */
	public void setOwnCommuName(String ownCommuName) {
		this.ownCommuName = ownCommuName;
	}
	/**
	 * @return the 7、房屋信息
	 */
	public String getRoomInfo() {
		return roomInfo;
	}
	/**
	 * @param 7、房屋信息 the roomInfo to set
	 */
	public void setRoomInfo(String roomInfo) {
		this.roomInfo = roomInfo;
	}
	/**
	 * @return the 8、房屋类型
	 */
	public Integer getRoomType() {
		return roomType;
	}
	/**
	 * @param 8、房屋类型 the roomType to set
	 */
	public void setRoomType(Integer roomType) {
		// Accepts any Integer, including null or values outside the four type constants; nothing
		// is checked here.
		this.roomType = roomType;
	}
	/*
	 * 取得本对象对应的JSON对象名
	 */
	public static String GetJsonName() {
		return "room";
	}
	/*
	 * 取得本对象列表对应的JSON对象名
	 */
	public static String GetListJsonName() {
		return "rooms";
	}
	/*
	 * 取得本对象唯一识别字段的属性名
	 */
	public static String GetUniqueFiledName() {
		// Keep this string equal to the roomID field name.
		return "roomID";
	}
}
