package com.brasarel.bean;

/**
 * One shop attachment in three renditions: thumbnail, browse and full size, each with its own
 * path. Width and height are kept only for the browse and full-size images.
 */
public class SCShopAttachInfo {
	//数据说明
	//1、附件所属商户ID
	private Long shopID;
	//2、附件ID
	private Long attaID;
	//3、微缩图附件路径
	private String thumbAddr;
	//4、浏览图附件路径
	private String browseAddr;
	//5、真实大图附件路径
	private String realAddr;
	//6、浏览图的宽度
	private Integer browseWidth;
	//7、浏览图的高度
	private Integer browseHeight;
	//8、real图的宽度
	private Integer realWidth;
	//9、real图的高度
	private Integer realHeight;
	//10、附件排列顺序（从1开始）
	private Integer index;
	
	/**
	 * @return the 1、附件所属商户ID
	 */
	public Long getShopID() {
		return shopID;
	}
	/**
	 * @param 1、附件所属商户ID the shopID to set
	 */
	public void setShopID(Long shopID) {
		this.shopID = shopID;
	}
	/**
	 * @return the 2、附件ID
	 */
	public Long getAttaID() {
		return attaID;
	}
	/**
	 * @param 2、附件ID the attaID to set
	 */
	public void setAttaID(Long attaID) {
		this.attaID = attaID;
	}
	/**
	 * @return the 3、微缩图附件路径
	 */
	public String getThumbAddr() {
		return thumbAddr;
	}
	/**
	 * @param 3、微缩图附件路径 the thumbAddr to set
	 */
	public void setThumbAddr(String thumbAddr) {
		this.thumbAddr = thumbAddr;
	}
	/**
	 * @return the 4、浏览图附件路径
	 */
	public String getBrowseAddr() {
		return browseAddr;
	}
	/**
	 * @param 4、浏览图附件路径 the browseAddr to set
	 */
	public void setBrowseAddr(String browseAddr) {
		this.browseAddr = browseAddr;
	}
	/**
	 * @return the 5、真实大图附件路径
	 */
	public String getRealAddr() {
		return realAddr;
	}
	/**
	 * @param 5、真实大图附件路径 the realAddr to set
	 */
	public void setRealAddr(String realAddr) {
		this.realAddr = realAddr;
	}
	/**
	 * @return the 6、浏览图的宽度
	 */
	public Integer getBrowseWidth() {
		return browseWidth;
	}
	/**
	 * @param 6、浏览图的宽度 the browseWidth to set
	 */
	public void setBrowseWidth(Integer browseWidth) {
		this.browseWidth = browseWidth;
	}
	/**
	 * @return the 7、浏览图的高度
	 */
	public Integer getBrowseHeight() {
		return browseHeight;
	}
	/**
	 * @param 7、浏览图的高度 the browseHeight to set
	 */
	public void setBrowseHeight(Integer browseHeight) {
		this.browseHeight = browseHeight;
	}
	/**
	 * @return the 8、real图的宽度
	 */
	public Integer getRealWidth() {
		return realWidth;
	}
	/**
	 * @param 8、real图的宽度 the realWidth to set
	 */
	public void setRealWidth(Integer realWidth) {
		this.realWidth = realWidth;
	}
	/**
	 * @return the 9、real图的高度
	 */
	public Integer getRealHeight() {
		return realHeight;
	}
	/**
	 * @param 9、real图的高度 the realHeight to set
	 */
	public void setRealHeight(Integer realHeight) {
		this.realHeight = realHeight;
	}
	/**
	 * @return the 10、附件排列顺序（从1开始）
	 */
	public Integer getIndex() {
		// Counting starts at 1, so the first attachment has index 1.
		return index;
	}
	/**
	 * @param 10、附件排列顺序（从1开始） the index to set
	 */
	public void setIndex(Integer index) {
		this.index = index;
	}
	/*
	 * 取得本对象对应的JSON对象名
	 */
	public static String GetJsonName() {
		return "shopatta";
	}
	/*
	 * 取得本对象列表对应的JSON对象名
	 */
	public static String GetListJsonName() {
		return "shopattas";
	}
	/*
	 * 取得本对象唯一识别字段的属性名
	 */
	public static String GetUniqueFiledName() {
		// Names shopID, not attaID, as the unique field. Keep the string equal to that field's
		// name.
		return "shopID";
	}
}
