/*
 * Mutable record of boxed fields describing one posted item: ids, author alias and head string,
 * subject and content, publish Date, a praise count with up to two praising users, attachment
 * data, level, a deleted value and an open count. Each getter and setter only reads or writes its
 * own field, with no validation or copying, so any field may be null. Three static methods return
 * fixed strings: the identifying field's name and the single and list JSON keys.
 */
package com.brasarel.bean;

import java.util.Date;

public class SCAnnounceInfo {
	/**
	 * These two int codes sit beside ownForum, but nothing in this class checks that ownForum
	 * holds 1 or 2; any Integer, including null, is accepted.
	 */
	public static final int ANNOUNCE_OWNFORUM_ANNOUNCE = 1;
	public static final int ANNOUNCE_OWNFORUM_PERFORMANCE = 2;
	private Long annouID;
	private Long commuID;
	private Integer ownForum;
	private Long authorID;
	private String authorAlias;
	private String authorHead;
	private String subject;
	private String content;
	private Date dtPub;
	private Integer praiseCount;
	/**
	 * Only two praising users are kept, as numbered ID/head pairs, and they are independent of
	 * praiseCount; nothing here keeps the count consistent with how many pairs are set.
	 */
	private Long praiseUserID1;
	private String praiseUserHead1;
	private Long praiseUserID2;
	private String praiseUserHead2;
	/**
	 * Like every Integer and Long field here this may be null, and unboxing a null to int or long
	 * throws NullPointerException.
	 */
	private Integer mePraised;
	private Integer attaCount;
	private String attaAddr;
	private Integer attaIndex;
	private Integer attaWidth;
	private Integer attaHeight;
	private Integer annouLevel;
	private Integer annouDeleted;
	private Integer openCount;
		
	/**
	 * These plural attachment strings are kept apart from the single attaAddr, attaIndex,
	 * attaWidth and attaHeight fields; this class neither splits them nor checks them against
	 * attaCount.
	 */
	private String attaAddrs;
	private String attaSizes;
	
	public Long getAnnouID() {
		return annouID;
	}
	public void setAnnouID(Long annouID) {
		this.annouID = annouID;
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
	public String getAuthorHead() {
		return authorHead;
	}
	public void setAuthorHead(String authorHead) {
		this.authorHead = authorHead;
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
	public Date getDtPub() {
		return dtPub;
	}
	/**
	 * The Date reference is stored as given and getDtPub returns that same object, so changing it
	 * through either side changes this record.
	 */
	public void setDtPub(Date dtPub) {
		this.dtPub = dtPub;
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
	public String getPraiseUserHead1() {
		return praiseUserHead1;
	}
	public void setPraiseUserHead1(String praiseUserHead1) {
		this.praiseUserHead1 = praiseUserHead1;
	}
	public Long getPraiseUserID2() {
		return praiseUserID2;
	}
	public void setPraiseUserID2(Long praiseUserID2) {
		this.praiseUserID2 = praiseUserID2;
	}
	public String getPraiseUserHead2() {
		return praiseUserHead2;
	}
	public void setPraiseUserHead2(String praiseUserHead2) {
		this.praiseUserHead2 = praiseUserHead2;
	}
	public Integer getMePraised() {
		return mePraised;
	}
	public void setMePraised(Integer mePraised) {
		this.mePraised = mePraised;
	}
	public Integer getAttaCount() {
		return attaCount;
	}
	public void setAttaCount(Integer attaCount) {
		this.attaCount = attaCount;
	}
	public String getAttaAddr() {
		return attaAddr;
	}
	public void setAttaAddr(String attaAddr) {
		this.attaAddr = attaAddr;
	}
	public Integer getAttaIndex() {
		return attaIndex;
	}
	public void setAttaIndex(Integer attaIndex) {
		this.attaIndex = attaIndex;
	}
	public Integer getAttaWidth() {
		return attaWidth;
	}
	public void setAttaWidth(Integer attaWidth) {
		this.attaWidth = attaWidth;
	}
	public Integer getAttaHeight() {
		return attaHeight;
	}
	public void setAttaHeight(Integer attaHeight) {
		this.attaHeight = attaHeight;
	}
	public Integer getAnnouLevel() {
		return annouLevel;
	}
	public void setAnnouLevel(Integer annouLevel) {
		this.annouLevel = annouLevel;
	}
	public Integer getAnnouDeleted() {
		return annouDeleted;
	}
	public void setAnnouDeleted(Integer annouDeleted) {
		this.annouDeleted = annouDeleted;
	}
	public Integer getOpenCount() {
		return openCount;
	}
	public void setOpenCount(Integer openCount) {
		this.openCount = openCount;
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
	 * Returns the field name "annouID" as text; the compiler does not tie the string to the field,
	 * so renaming the field leaves this value stale.
	 */
	public static String GetUniqueFiledName() {
		return "annouID";
	}
	public static String GetJsonName() {
		return "annou";
	}
	public static String GetListJsonName() {
		return "annous";
	}
	
}
