package com.brasarel.bean;

import java.util.Date;

/**
 * 论坛回复的基础信息
 */
public class SCForumPostBaseInfo {
	/**
	 * 回复标识
	 */
	private Long postID;
	/**
	 * 主帖标识
	 */
	private Long threadID;
	/**
	 * 作者标识
	 */
	private Long authorID;
	/**
	 * 作者别名
	 */
	private String authorAlias;
	/**
	 * 作者性别
	 */
	private Integer authorGender;
	/**
	 * 作者头像
	 */
	private String authorHeadAddr;
	/**
	 * 帖子内容
	 */
	private String postContent;
	/**
	 * 发帖时间
	 */
	private Date pubDate;
	/**
	 * 是否首贴
	 */
	private Integer isFirst;
	/**
	 * 是否已删除
	 */
	private Integer postDeleted;

	/**
	 * 获取回复的标识
	 * 
	 * @return 返回回复的编号
	 */
	public Long getPostID() {
		return postID;
	}

	/**
	 * 设置回复的标识
	 * 
	 * @param postID
	 *            设定回复的标识
	 */
	public void setPostID(Long postID) {
		this.postID = postID;
	}

	/**
	 * 获取主题标识
	 * 
	 * @return 返回主题的标识
	 */
	public Long getThreadID() {
		return threadID;
	}

	/**
	 * 设置主题标识
	 * 
	 * @param threadID
	 *            设定主题的标识
	 */
	public void setThreadID(Long threadID) {
		this.threadID = threadID;
	}

	/**
	 * 获取作者标识
	 * 
	 * @return 返回用户的标识
	 */
	public Long getAuthorID() {
		return authorID;
	}

	/**
	 * 设置作者标识
	 * 
	 * @param authorID
	 *            设定用户的标识
	 */
	public void setAuthorID(Long authorID) {
		this.authorID = authorID;
	}

	/**
	 * 获取作者别名
	 * 
	 * @return 返回作者的别名
	 */
	public String getAuthorAlias() {
		return authorAlias;
	}

	/**
	 * 设置作者别名
	 * 
	 * @param authorAlias
	 *            设定用户的别名
	 */
	public void setAuthorAlias(String authorAlias) {
		this.authorAlias = authorAlias;
	}

	/**
	 * 获取作者的性别
	 * 
	 * @return 返回作者的性别
	 */
	public Integer getAuthorGender() {
		return authorGender;
	}

	/**
	 * 设置作者性别
	 * 
	 * @param authorGender 设置作者性别
	 */
	public void setAuthorGender(Integer authorGender) {
		this.authorGender = authorGender;
	}

	/**
	 * 获取作者头像
	 * 
	 * @return 返回作者的头像URL
	 */
	public String getAuthorHeadAddr() {
		return authorHeadAddr;
	}

	/**
	 * 设置作者头像
	 * 
	 * @param authorHeadAddr
	 *            设定作者的头像URL
	 */
	public void setAuthorHeadAddr(String authorHeadAddr) {
		this.authorHeadAddr = authorHeadAddr;
	}

	/**
	 * 获取帖子内容
	 * 
	 * @return 返回帖子具体内容
	 */
	public String getPostContent() {
		return postContent;
	}

	/**
	 * 设置帖子内容
	 * 
	 * @param postContent
	 *            设定帖子的具体内容
	 */
	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}

	/**
	 * 获取帖子日期
	 * 
	 * @return 返回发帖的日期
	 */
	public Date getPubDate() {
		return pubDate;
	}

	/**
	 * 设置帖子日期
	 * 
	 * @param pubDate
	 *            设定发帖的日期
	 */
	public void setPubDate(Date pubDate) {
		// The Date is stored by reference, not copied. Later changes made by the caller show up
		// here.
		this.pubDate = pubDate;
	}

	/**
	 * 获取首贴标志
	 * 
	 * @return 返回是否首帖(0:否,1:是)
	 */
	public Integer getIsFirst() {
		// Holds 0 or 1 as an Integer, not a boolean. It may be null, and unboxing a null throws
		// NullPointerException.
		return isFirst;
	}

	/**
	 * 设置首贴标志
	 * 
	 * @param isFirst
	 *            设定是否首帖(0:否,1:是)
	 */
	public void setIsFirst(Integer isFirst) {
		this.isFirst = isFirst;
	}

	/**
	 * 获取删除标志
	 * 
	 * @return 返回是否已删除
	 */
	public Integer getPostDeleted() {
		return postDeleted;
	}

	/**
	 * 设置删除标志
	 * 
	 * @param postDeleted 设置删除标志
	 */
	public void setPostDeleted(Integer postDeleted) {
		// Deletion is a flag on the post rather than removal of the object. Code that lists posts
		// must check this value itself.
		this.postDeleted = postDeleted;
	}

	public static String GetJsonName() {
		return "forumpost";
	}

	public static String GetListJsonName() {
		return "forumposts";
	}

	/**
	 * Unique by postID alone. threadID is not part of the key, so post identifiers cannot repeat
	 * across threads if this key is to hold.
	 */
	public static String GetUniqueFiledName() {
		return "postID";
	}
}
