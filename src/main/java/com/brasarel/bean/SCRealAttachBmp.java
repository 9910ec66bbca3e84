package com.brasarel.bean;

/**
 * Image attachment with its original pixel size. ownID is the ID of whatever record owns the
 * attachment.
 */
public class SCRealAttachBmp {
	//数据说明
	//1、附件ID
	private Long attaID;
	//2、实际所属ID
	private Long ownID;
	//3、附件的地址
	private String attaAddr;
	//4、附件的原始宽度
	private Integer attaWidth;
	//5、附件的原始高度
	private Integer attaHeight;
	//6、附件排列顺序（从1开始）
	private Integer index;
	
	/**
	 * @return the 1、附件ID
	 */
	public Long getAttaID() {
		return attaID;
	}
	/**
	 * @param 1、附件ID the attaID to set
	 */
	public void setAttaID(Long attaID) {
		this.attaID = attaID;
	}
	/**
	 * @return the 2、实际所属ID
	 */
	public Long getOwnID() {
		return ownID;
	}
	/**
	 * @param 2、实际所属ID the ownID to set
	 */
	public void setOwnID(Long ownID) {
		this.ownID = ownID;
	}
	/**
	 * @return the 3、附件的地址
	 */
	public String getAttaAddr() {
		return attaAddr;
	}
	/**
	 * @param 3、附件的地址 the attaAddr to set
	 */
	public void setAttaAddr(String attaAddr) {
		this.attaAddr = attaAddr;
	}
	/**
	 * @return the 4、附件的原始宽度
	 */
	public Integer getAttaWidth() {
		return attaWidth;
	}
	/**
	 * @param 4、附件的原始宽度 the attaWidth to set
	 */
	public void setAttaWidth(Integer attaWidth) {
		this.attaWidth = attaWidth;
	}
	/**
	 * @return the 5、附件的原始高度
	 */
	public Integer getAttaHeight() {
		return attaHeight;
	}
	/**
	 * @param 5、附件的原始高度 the attaHeight to set
	 */
	public void setAttaHeight(Integer attaHeight) {
		this.attaHeight = attaHeight;
	}
	/**
	 * @return the 6、附件排列顺序（从1开始）
	 */
	public Integer getIndex() {
		// Counting starts at 1, so the first attachment has index 1, not 0.
		return index;
	}
	/**
	 * @param 6、附件排列顺序（从1开始） the index to set
	 */
	public void setIndex(Integer index) {
		this.index = index;
	}
	/*
	 * 取得本对象对应的JSON对象名
	 */
	public static String GetJsonName() {
		return "realattach";
	}
	/*
	 * 取得本对象列表对应的JSON对象名
	 */
	public static String GetListJsonName() {
		return "realattachs";
	}
	/*
	 * 取得本对象唯一识别字段的属性名
	 */
	public static String GetUniqueFiledName() {
		// Keep this string equal to the attaID field name.
		return "attaID";
	}
}
