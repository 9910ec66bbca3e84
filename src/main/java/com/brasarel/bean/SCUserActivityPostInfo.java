/*
 * Holds one reply entry made under an activity: author details, content, time, and two Integer
 * flags. It keeps the same plain pattern of getter and setter pairs with static name methods, and
 * no method touches more than one field. Unset fields read as null.
 */
package com.brasarel.bean;

import java.util.Date;

public class SCUserActivityPostInfo {
	private Long postID;
	/**
	 * activityID has the same name and type as the key field of SCUserActivityBaseInfo. This class
	 * itself holds no reference to such an object.
	 */
	private Long activityID;
	private Long authorID;
	private String authorAlias;
	private Integer authorGender;
	private String authorHeadAddr;
	private String postContent;
	private Date pubDate;
	/**
	 * isFirst and postDeleted are Integer values with no constants or checks here, so null and any
	 * number are accepted.
	 */
	private Integer isFirst;
	private Integer postDeleted;

	public Long getPostID() {
		return postID;
	}

	public void setPostID(Long postID) {
		this.postID = postID;
	}

	public Long getActivityID() {
		return activityID;
	}

	public void setActivityID(Long activityID) {
		this.activityID = activityID;
	}

	public Long getAuthorID() {
		return authorID;
	}

	public void setAuthorID(Long authorID) {
		this.authorID = authorID;
	}

	public String getAuthorAlias() {
		return authorAlias;
	}

	public void setAuthorAlias(String authorAlias) {
		this.authorAlias = authorAlias;
	}

	public Integer getAuthorGender() {
		return authorGender;
	}

	public void setAuthorGender(Integer authorGender) {
		this.authorGender = authorGender;
	}

	public String getAuthorHeadAddr() {
		return authorHeadAddr;
	}

	public void setAuthorHeadAddr(String authorHeadAddr) {
		this.authorHeadAddr = authorHeadAddr;
	}

	public String getPostContent() {
		return postContent;
	}

	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}
	
	public Integer getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(Integer isFirst) {
		this.isFirst = isFirst;
	}

	public Integer getPostDeleted() {
		return postDeleted;
	}

	public void setPostDeleted(Integer postDeleted) {
		this.postDeleted = postDeleted;
	}

	public static String GetJsonName() {
		return "useractivitypost";
	}
	
	public static String GetListJsonName() {
		return "useractivityposts";
	}
	
	/**
	 * The returned text matches the field name postID. It must change together with that field.
	 */
	public static String GetUniqueFiledName() {
		return "postID";
	}
}
