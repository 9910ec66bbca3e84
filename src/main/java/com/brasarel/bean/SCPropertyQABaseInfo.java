/*
 * Holds the base information of one property Q&A thread in a community: author, publish and last
 * post dates, subject, content, post count, level, open count, and closed and deleted codes.
 * Attachments appear twice: as a count plus one attachment's address, index, width and height, and
 * as the Strings attaAddrs and attaSizes. No field is derived from another, and all start null.
 * Static methods return the JSON keys "qa" and "qas" and the key field name.
 */
package com.brasarel.bean;

import java.util.Date;

// 文件名称: SCPropertyQABaseInfo
// 说 明: 物业答疑基本信息
public class SCPropertyQABaseInfo {

	private Long qaID;
	
	private Long commuID;
	
	private String commuName;
	
	private Long authorID;
	
	private String authorAlias;
	
	private Integer authorGender;
	
	private String authorHeadAddr;
	
	/**
	 * pubDate and lastPostDate are separate Dates, and nothing here keeps lastPostDate at or after
	 * pubDate.
	 */
	private Date pubDate;
	
	private Date lastPostDate;
	
	private String subject;
	
	private String content;
	
	/**
	 * postCount is set by callers, not counted from any posts held here.
	 */
	private Integer postCount;
	
	private Integer qaLevel;
	
	/**
	 * attaCount is independent of the single attachment fields below. For example, a count of 3
	 * still carries only one address, index, width and height.
	 */
	private Integer attaCount;
	
	private String attaAddr;
	
	private Integer attaIndex;
	
	private Integer attaWidth;
	
	private Integer attaHeight;
	
	/**
	 * isClosed and isDeleted are Integer codes, so tests on them must allow for null.
	 */
	private Integer isClosed;
	
	private Integer isDeleted;
	
	private Integer openCount;
	
	/**
	 * attaAddrs and attaSizes hold several attachments as single Strings. This class does not
	 * parse or check their layout, and nothing ties them to attaCount.
	 */
	private String attaAddrs;
	
	private String attaSizes;

	public Long getQaID() {
		return qaID;
	}

	public void setQaID(Long qaID) {
		this.qaID = qaID;
	}

	public Long getCommuID() {
		return commuID;
	}

	public void setCommuID(Long commuID) {
		this.commuID = commuID;
	}

	public String getCommuName() {
		return commuName;
	}

	public void setCommuName(String commuName) {
		this.commuName = commuName;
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

	public Date getLastPostDate() {
		return lastPostDate;
	}

	public void setLastPostDate(Date lastPostDate) {
		this.lastPostDate = lastPostDate;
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
	
	public Integer getPostCount() {
		return postCount;
	}

	public void setPostCount(Integer postCount) {
		this.postCount = postCount;
	}
	
	public Integer getQaLevel() {
		return qaLevel;
	}

	public void setQaLevel(Integer qaLevel) {
		this.qaLevel = qaLevel;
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

	public static String GetJsonName(){
		return "qa";
	}
	
	public static String GetListJsonName(){
		return "qas";
	}
	
	/**
	 * Returns "qaID", matching the field name, so renaming the field must update this string too.
	 */
	public static String GetUniqueFiledName(){
		return "qaID";
	}
}
