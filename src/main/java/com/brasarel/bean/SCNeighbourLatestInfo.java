/*
 * Carries one latest neighbourhood post: the module it belongs to, its author, subject, content,
 * view count and last post time. Every field is a boxed type or String, so it stays null until its
 * setter runs, and no method checks values. The static methods give the JSON keys for one item and
 * for a list, and the name of the key field.
 */
package com.brasarel.bean;

import java.util.Date;

// 文件名称: SCNeighbourLatestInfo
// 说 明: 邻里信息记录
public class SCNeighbourLatestInfo {

	public static final int NEIGHBOUR_MODULE_USEDMARKET = 1;			//二手市场
	
	public static final int NEIGHBOUR_MODULE_RECOMMEND = 2;				//物业推荐
	
	public static final int NEIGHBOUR_MODULE_MOMMY = 3;					//妈妈课程
	
	public static final int NEIGHBOUR_MODULE_EXERCISE = 4;				//活动空间
	
	private Long keyID;
	
	/**
	 * A boxed Integer, so it is null until set. No code here limits it to the NEIGHBOUR_MODULE
	 * codes above.
	 */
	private Integer ownModule;
	
	private Long authorID;
	
	private String authorAlias;
	
	private String authorHeadAddr;
	
	private String subject;
	
	private String content;
	
	private Integer openCount;
	
	private Date lastPost;

	public Long getKeyID() {
		return keyID;
	}

	public void setKeyID(Long keyID) {
		this.keyID = keyID;
	}

	public Integer getOwnModule() {
		return ownModule;
	}

	public void setOwnModule(Integer ownModule) {
		this.ownModule = ownModule;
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

	public String getAuthorHeadAddr() {
		return authorHeadAddr;
	}

	public void setAuthorHeadAddr(String authorHeadAddr) {
		this.authorHeadAddr = authorHeadAddr;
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

	public Integer getOpenCount() {
		return openCount;
	}

	public void setOpenCount(Integer openCount) {
		this.openCount = openCount;
	}

	public Date getLastPost() {
		return lastPost;
	}

	public void setLastPost(Date lastPost) {
		this.lastPost = lastPost;
	}

	public static String GetJsonName(){
		return "neighbourinfo";
	}
	
	public static String GetListJsonName(){
		return "neighbourinfos";
	}
	
	/**
	 * Returns the string "keyID", which matches the field name exactly. Renaming the field without
	 * changing this string breaks that match.
	 */
	public static String GetUniqueFiledName(){
		return "keyID";
	}
}
