/*
 * Holds one property activity: its author, publish and event dates, place, phone, text, picture,
 * and counts of praises, applications and opens. Praise and application each keep a total plus two
 * fixed slots of user ID and head image address, so at most two users of each kind can be carried.
 * Status values such as isClosed, isDeleted, mePraised and meApplied are Integers that stay null
 * until set. The static methods give the JSON keys for one item and a list, and the key field
 * name.
 */
package com.brasarel.bean;

import java.util.Date;

public class SCPropertyActivityBaseInfo {

	private Long activityID;
	
	private Long authorID;
	
	private String authorAlias;
	
	private Integer authorGender;
	
	private String authorHeadAddr;
	
	/**
	 * pubDate and activityDate are separate Dates, and neither is checked against the other. Both
	 * getters return the stored object itself, so outside changes to it show here.
	 */
	private Date pubDate;
	
	private String subject;
	
	private String summary;
	
	private String content;
	
	private Date activityDate;
	
	private String activityAddr;
	
	private String activityPhone;
	
	private String picIcon;
	
	/**
	 * praiseCount is set on its own and is not derived from the two slots below. For example, a
	 * count of 5 with both slots filled means three praising users are not carried in this bean.
	 */
	private Integer praiseCount;
	
	private Long praiseUserID1;
	
	private String praiseUserHeadAddr1;
	
	private Long praiseUserID2;
	
	private String praiseUserHeadAddr2;
	
	/**
	 * Same layout as the praise fields: applyCount is independent of the two apply slots, so
	 * nothing keeps them consistent.
	 */
	private Integer applyCount;
	
	private Long applyUserID1;
	
	private String applyUserHeadAddr1;
	
	private Long applyUserID2;
	
	private String applyUserHeadAddr2;
	
	/**
	 * isClosed and isDeleted are Integer codes rather than booleans, so a caller testing them must
	 * handle null when the setter never ran.
	 */
	private Integer isClosed;
	
	private Integer isDeleted;
	
	private Integer openCount;
	
	/**
	 * mePraised and meApplied are Integers like the codes above and can be null. The class does
	 * not tie them to the praise or apply slots.
	 */
	private Integer mePraised;
	
	private Integer meApplied;
	
	/**
	 * level is a plain Integer with no range enforced here.
	 */
	private Integer level;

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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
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

	public String getPicIcon() {
		return picIcon;
	}

	public void setPicIcon(String picIcon) {
		this.picIcon = picIcon;
	}

	public Integer getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(Integer praiseCount) {
		this.praiseCount = praiseCount;
	}

	public Long getPraiseUserID1() {
		return praiseUserID1;
	}

	public void setPraiseUserID1(Long praiseUserID1) {
		this.praiseUserID1 = praiseUserID1;
	}

	public String getPraiseUserHeadAddr1() {
		return praiseUserHeadAddr1;
	}

	public void setPraiseUserHeadAddr1(String praiseUserHeadAddr1) {
		this.praiseUserHeadAddr1 = praiseUserHeadAddr1;
	}

	public Long getPraiseUserID2() {
		return praiseUserID2;
	}

	public void setPraiseUserID2(Long praiseUserID2) {
		this.praiseUserID2 = praiseUserID2;
	}

	public String getPraiseUserHeadAddr2() {
		return praiseUserHeadAddr2;
	}

	public void setPraiseUserHeadAddr2(String praiseUserHeadAddr2) {
		this.praiseUserHeadAddr2 = praiseUserHeadAddr2;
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

	public Integer getMePraised() {
		return mePraised;
	}

	public void setMePraised(Integer mePraised) {
		this.mePraised = mePraised;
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

	public static String GetJsonName(){
		return "propactivity";
	}
	
	public static String GetListJsonName(){
		return "propactivities";
	}
	
	/**
	 * Returns "activityID", which must keep matching the field of the same spelling.
	 */
	public static String GetUniqueFiledName(){
		return "activityID";
	}
}
