package com.brasarel.bean;

import java.util.Date;

/**
 * One reply in a used-goods listing thread; infoID links it to the listing with the same infoID.
 * Every field is a wrapper type and is null until set.
 */
public class SCUsedMarketPostInfo {
	//数据说明
	//1、本条信息的唯一识别ID
	private Long postID;
	//2、所属二手信息ID
	private Long infoID;
	//3、发布者ID
	private Long authorID;
	//4、发布者昵称
	private String authorAlias;
	//5、发布者性别
	private Integer authorGender;
	//6、发布者图像地址
	private String authorHeadAddr;
	//7、发布内容
	private String postContent;
	//8、发布日期
	private Date pubDate;
	//9、是否本二手信息最外层的第一条发布内容，0：否，1：是
	private Integer isFirst;
	//10、是否删除本条发布内容，0：否，1：是
	private Integer postDeleted;
	
	/**
	 * @return the 1、本条信息的唯一识别ID
	 */
	public Long getPostID() {
		return postID;
	}
	/**
	 * @param 1、本条信息的唯一识别ID the postID to set
	 */
	public void setPostID(Long postID) {
		this.postID = postID;
	}
	/**
	 * @return the 2、所属二手信息ID
	 */
	public Long getInfoID() {
		return infoID;
	}
	/**
	 * @param 2、所属二手信息ID the infoID to set
	 */
	public void setInfoID(Long infoID) {
		this.infoID = infoID;
	}
	/**
	 * @return the 3、发布者ID
	 */
	public Long getAuthorID() {
		return authorID;
	}
	/**
	 * @param 3、发布者ID the authorID to set
	 */
	public void setAuthorID(Long authorID) {
		this.authorID = authorID;
	}
	/**
	 * @return the 4、发布者昵称
	 */
	public String getAuthorAlias() {
		return authorAlias;
	}
	/**
	 * @param 4、发布者昵称 the authorAlias to set
	 */
	public void setAuthorAlias(String authorAlias) {
		this.authorAlias = authorAlias;
	}
	/**
	 * @return the 5、发布者性别
	 */
	public Integer getAuthorGender() {
		return authorGender;
	}
	/**
	 * @param 5、发布者性别 the authorGender to set
	 */
	public void setAuthorGender(Integer authorGender) {
		this.authorGender = authorGender;
	}
	/**
	 * @return the 6、发布者图像地址
	 */
	public String getAuthorHeadAddr() {
		return authorHeadAddr;
	}
	/**
	 * @param 6、发布者图像地址 the authorHeadAddr to set
	 */
	public void setAuthorHeadAddr(String authorHeadAddr) {
		this.authorHeadAddr = authorHeadAddr;
	}
	/**
	 * @return the 7、发布内容
	 */
	public String getPostContent() {
		return postContent;
	}
	/**
	 * @param 7、发布内容 the postContent to set
	 */
	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}
	/**
	 * @return the 8、发布日期
	 */
	public Date getPubDate() {
		return pubDate;
	}
	/**
	 * @param 8、发布日期 the pubDate to set
	 */
	public void setPubDate(Date pubDate) {
		// Stores the caller's Date object itself, so later changes to that object show through
		// here.
		this.pubDate = pubDate;
	}
	/**
	 * @return the 9、是否本二手信息最外层的第一条发布内容，0：否，1：是
	 */
	public Integer getIsFirst() {
		// Holds 0 or 1 by convention but may be null. Compare it with equals, because unboxing a
		// null Integer throws.
		return isFirst;
	}
	/**
	 * @param 9、是否本二手信息最外层的第一条发布内容，0：否，1：是 the isFirst to set
	 */
	public void setIsFirst(Integer isFirst) {
		this.isFirst = isFirst;
	}
	/**
	 * @return the 10、是否删除本条发布内容，0：否，1：是
	 */
	public Integer getPostDeleted() {
		return postDeleted;
	}
	/**
	 * @param 10、是否删除本条发布内容，0：否，1：是 the postDeleted to set
	 */
	public void setPostDeleted(Integer postDeleted) {
		this.postDeleted = postDeleted;
	}
	/*
	 * 取得本对象对应的JSON对象名
	 */
	public static String GetJsonName() {
		return "usedmarketpost";
	}
	/*
	 * 取得本对象列表对应的JSON对象名
	 */
	public static String GetListJsonName() {
		return "usedmarketposts";
	}
	/*
	 * 取得本对象唯一识别字段的属性名
	 */
	public static String GetUniqueFiledName() {
		// Keep this string equal to the postID field name.
		return "postID";
	}
}
