/*
 * Holds one activity entry as a mutable bean: its author, text, schedule, place, cost, picture
 * details, counters, two applicant slots and status flags. Values go in only through the setters
 * and come out only through the getters. No method reads or changes any field other than its own,
 * so fields can be filled in any order. Any field never set reads back as null. The static methods
 * return fixed name strings for the type and need no instance.
 */
package com.brasarel.bean;

import java.util.Date;

public class SCUserActivityBaseInfo {
	private Long activityID;
	private Long commuID;
	private Integer ownForum;//1表示宝贝帖，2表示运动帖
	private Long authorID;
	private String authorAlias;
	private Integer authorGender;
	private String authorHeadAddr;
	private Date pubDate;
	private String subject;
	private String content;
	private Date activityDate;
	private String activityAddr;
	private String activityPhone;
	private String activityCost;
	private Date expDate;
	private Date lastPostDate;
	private String cycle;
	private Integer maxNumber;
	private Integer picCount;
	private String picAddr;
	private Integer picIndex;
	private Integer picWidth;
	private Integer picHeight;
	private Integer postCount;
	private Integer applyCount;
	/**
	 * Applicants are kept as two fixed pairs, each an ID with its head address, while applyCount
	 * is a separate number. Nothing in this class keeps the count and the filled pairs in step.
	 * For example, applyCount may be 5 while only the first pair is set.
	 */
	private Long applyUserID1;
	private String applyUserHeadAddr1;
	private Long applyUserID2;
	private String applyUserHeadAddr2;
	/**
	 * isClosed, isDeleted, openCount, meApplied and level are plain Integer values. No constant or
	 * check in this class limits the values they may hold.
	 */
	private Integer isClosed;
	private Integer isDeleted;
	private Integer openCount;
	private Integer meApplied;
	private Integer level;
	private String attaAddrs;
	private String attaSizes;
	
	/**
	 * These constants use the same values, 1 and 2, that the comment on ownForum assigns. However,
	 * setOwnForum accepts any Integer, including null, and does not compare it with them.
	 */
	public final static int USER_ACTIVITY_TYPE_MOMMY = 1;
	public final static int USER_ACTIVITY_TYPE_EXERCISE = 2;

	/**
	 * Each getter returns the stored reference as it is. Every field has a wrapper or reference
	 * type, so any field not yet set returns null rather than a zero or an empty value.
	 */
	public Long getActivityID() {
		return activityID;
	}

	/**
	 * Each setter stores its argument with no check for null, range or format. A Date passed to
	 * setPubDate, setActivityDate, setExpDate or setLastPostDate is kept as the same object, so
	 * later changes to it by the caller show through the getter.
	 */
	public void setActivityID(Long activityID) {
		this.activityID = activityID;
	}

	public Long getCommuID() {
		return commuID;
	}

	public void setCommuID(Long commuID) {
		this.commuID = commuID;
	}

	public Integer getOwnForum() {
		return ownForum;
	}

	public void setOwnForum(Integer ownForum) {
		this.ownForum = ownForum;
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

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getActivityDate() {
		return activityDate;
	}

	public void setActivityDate(Date activityDate) {
		this.activityDate = activityDate;
	}

	public String getActivityAddr() {
		return activityAddr;
	}

	public void setActivityAddr(String activityAddr) {
		this.activityAddr = activityAddr;
	}

	public String getActivityPhone() {
		return activityPhone;
	}

	public void setActivityPhone(String activityPhone) {
		this.activityPhone = activityPhone;
	}

	public String getActivityCost() {
		return activityCost;
	}

	public void setActivityCost(String activityCost) {
		this.activityCost = activityCost;
	}

	public Date getExpDate() {
		return expDate;
	}

	public void setExpDate(Date expDate) {
		this.expDate = expDate;
	}

	public Date getLastPostDate() {
		return lastPostDate;
	}

	public void setLastPostDate(Date lastPostDate) {
		this.lastPostDate = lastPostDate;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public Integer getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(Integer maxNumber) {
		this.maxNumber = maxNumber;
	}

	public Integer getPicCount() {
		return picCount;
	}

	public void setPicCount(Integer picCount) {
		this.picCount = picCount;
	}

	public String getPicAddr() {
		return picAddr;
	}

	public void setPicAddr(String picAddr) {
		this.picAddr = picAddr;
	}

	public Integer getPicIndex() {
		return picIndex;
	}

	public void setPicIndex(Integer picIndex) {
		this.picIndex = picIndex;
	}

	public Integer getPicWidth() {
		return picWidth;
	}

	public void setPicWidth(Integer picWidth) {
		this.picWidth = picWidth;
	}

	public Integer getPicHeight() {
		return picHeight;
	}

	public void setPicHeight(Integer picHeight) {
		this.picHeight = picHeight;
	}

	public Integer getPostCount() {
		return postCount;
	}

	public void setPostCount(Integer postCount) {
		this.postCount = postCount;
	}

	public Integer getApplyCount() {
		return applyCount;
	}

	public void setApplyCount(Integer applyCount) {
		this.applyCount = applyCount;
	}

	public Long getApplyUserID1() {
		return applyUserID1;
	}

	public void setApplyUserID1(Long applyUserID1) {
		this.applyUserID1 = applyUserID1;
	}

	public String getApplyUserHeadAddr1() {
		return applyUserHeadAddr1;
	}

	public void setApplyUserHeadAddr1(String applyUserHeadAddr1) {
		this.applyUserHeadAddr1 = applyUserHeadAddr1;
	}

	public Long getApplyUserID2() {
		return applyUserID2;
	}

	public void setApplyUserID2(Long applyUserID2) {
		this.applyUserID2 = applyUserID2;
	}

	public String getApplyUserHeadAddr2() {
		return applyUserHeadAddr2;
	}

	public void setApplyUserHeadAddr2(String applyUserHeadAddr2) {
		this.applyUserHeadAddr2 = applyUserHeadAddr2;
	}

	public Integer getIsClosed() {
		return isClosed;
	}

	public void setIsClosed(Integer isClosed) {
		this.isClosed = isClosed;
	}

	public Integer getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Integer isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Integer getOpenCount() {
		return openCount;
	}

	public void setOpenCount(Integer openCount) {
		this.openCount = openCount;
	}

	public Integer getMeApplied() {
		return meApplied;
	}

	public void setMeApplied(Integer meApplied) {
		this.meApplied = meApplied;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getAttaAddrs() {
		return attaAddrs;
	}

	public void setAttaAddrs(String attaAddrs) {
		this.attaAddrs = attaAddrs;
	}

	public String getAttaSizes() {
		return attaSizes;
	}

	public void setAttaSizes(String attaSizes) {
		this.attaSizes = attaSizes;
	}
	
	/**
	 * Returns a constant string, and the list form at GetListJsonName differs from it only by its
	 * plural ending. Changing either string changes the name every caller receives for this type.
	 */
	public static String GetJsonName() {
		return "useractivity";
	}
	
	public static String GetListJsonName() {
		return "useractivities";
	}
	
	/**
	 * The returned text matches the field name activityID exactly. Renaming that field without
	 * changing this string would leave the two out of step.
	 */
	public static String GetUniqueFiledName() {
		return "activityID";
	}
}
