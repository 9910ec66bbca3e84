package com.brasarel.bean;

import java.util.Date;

/**
 * 论坛主题基本信息
 */
public class SCForumThreadBaseInfo {
	/**
	 * 主题标识
	 */
	private Long threadID;
	/**
	 * 小区标识
	 */
	private Long commuID;
	/**
	 * 主题分类
	 */
	private Integer threadType;
	/**
	 * 作者标识
	 */
	private Long authorID;
	/**
	 * 作者别名
	 */
	private String authorAlias;
	/**
	 * 作者性别,0:女 1:男 3:未知
	 */
	private Integer authorGender;
	/**
	 * 作者头像
	 */
	private String authorHeadAddr;
	/**
	 * 主题标题
	 */
	private String subject;
	/**
	 * 主题内容
	 */
	private String content;
	/**
	 * 发帖日期
	 */
	private Date pubDate;
	/**
	 * 最后回复时间
	 */
	private Date lastPostDate;
	/**
	 * 图片数量
	 */
	private Integer picCount;
	/**
	 * 首图地址
	 */
	private String picAddr;
	/**
	 * 首图索引
	 */
	private Integer picIndex;
	/**
	 * 首图宽度
	 */
	private Integer picWidth;
	/**
	 * 首图高度
	 */
	private Integer picHeight;
	/**
	 * 回复数量
	 */
	private Integer postCount;
	/**
	 * 点赞数量
	 */
	private Integer praisedCount;
	/**
	 * 第1个点赞用户标识
	 */
	private Long praisedUserID1;
	/**
	 * 第1个点赞用户头像
	 */
	private String praisedUserHeadAddr1;
	/**
	 * 第2个点赞用户标识
	 */
	private Long praisedUserID2;
	/**
	 * 第2个点赞用户头像
	 */
	private String praisedUserHeadAddr2;
	/**
	 * 是否关闭
	 */
	private Integer isClosed;
	/**
	 * 是否已删除
	 */
	private Integer isDeleted;
	/**
	 * 打开次数
	 */
	private Integer openCount;
	/**
	 * 当前用户是否点过赞(0：未赞过 1：已赞过)
	 */
	private Integer mePraised;
	/**
	 * 公告等级（0：普通  1：重要  2：紧急）
	 */
	private Integer level;
	/**
	 * 附件路径列表
	 */
	private String attaAddrs;
	/**
	 * 附件大小列表
	 */
	private String attaSizes;

	/**
	 * 获取主题标识
	 * 
	 * @return 返回该主题的编号
	 */
	public Long getThreadID() {
		return threadID;
	}

	/**
	 * 设置主题编号
	 * 
	 * @param threadID
	 *            设定该主题的编号
	 */
	public void setThreadID(Long threadID) {
		this.threadID = threadID;
	}

	/**
	 * <p>获取小区标识</p>
	 * @return 返回主题所属小区编号
	 */
	public Long getCommuID()
	{
		return commuID;
	}

	/**
	 * <p>设置小区标识</p>
	 * @param communityID 设置主题所属小区编号
	 */
	public void setCommuID(Long communityID)
	{
		// The property is named "commuID" after the getter and setter. The longer parameter name
		// is local only.
		this.commuID = communityID;
	}

	/**
	 * 获取主题分类
	 * 
	 * @return 返回主题分类
	 */
	public Integer getThreadType() {
		return threadType;
	}

	/**
	 * 设置主题分类
	 * 
	 * @param threadType
	 *            设定主题的分类
	 */
	public void setThreadType(Integer threadType) {
		this.threadType = threadType;
	}

	/**
	 * 获取作者标识
	 * 
	 * @return 返回帖子作者的编号
	 */
	public Long getAuthorID() {
		return authorID;
	}

	/**
	 * 设置作者标识
	 * 
	 * @param authorID
	 *            设定帖子作者的编号
	 */
	public void setAuthorID(Long authorID) {
		this.authorID = authorID;
	}

	/**
	 * 获取作者别名
	 * 
	 * @return 返回帖子作者的别名
	 */
	public String getAuthorAlias() {
		return authorAlias;
	}

	/**
	 * 设置别名
	 * 
	 * @param authorAlias
	 *            设定帖子作者的别名
	 */
	public void setAuthorAlias(String authorAlias) {
		this.authorAlias = authorAlias;
	}

	/**
	 * 获取作者性别
	 * 
	 * @return 返回主题作者的性别
	 */
	public Integer getAuthorGender() {
		return authorGender;
	}

	/**
	 * 设置作者性别
	 * 
	 * @param authorGender
	 *            设定主题作者的性别
	 */
	public void setAuthorGender(Integer authorGender) {
		// Not validated against the codes in the field comment. Any Integer, including null, is
		// stored.
		this.authorGender = authorGender;
	}

	/**
	 * 获取作者头像
	 * 
	 * @return 返回作者头像地址
	 */
	public String getAuthorHeadAddr() {
		return authorHeadAddr;
	}

	/**
	 * 设置作者头像地址
	 * 
	 * @param authorHeadAddr
	 *            设定作者的头像URL
	 */
	public void setAuthorHeadAddr(String authorHeadAddr) {
		this.authorHeadAddr = authorHeadAddr;
	}

	/**
	 * 获取主题标题
	 * 
	 * @return 返回主题的标题
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * 设置主题标题
	 * 
	 * @param subject
	 *            设定主题的标题
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * 获取主题内容
	 * 
	 * @return 返回主题的具体内容
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 设置主题内容
	 * 
	 * @param content
	 *            设定主题的具体内容
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 获取发帖日期
	 * 
	 * @return 返回发帖的日期
	 */
	public Date getPubDate() {
		return pubDate;
	}

	/**
	 * 设置发帖日期
	 * 
	 * @param pubDate
	 *            设定发帖的日期
	 */
	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	/**
	 * 获取最后回复时间
	 * 
	 * @return 返回最后回复的时间
	 */
	public Date getLastPostDate() {
		return lastPostDate;
	}

	/**
	 * 设置最后回复时间
	 * 
	 * @param lastPostDate
	 *            设定最后回复的时间
	 */
	public void setLastPostDate(Date lastPostDate) {
		this.lastPostDate = lastPostDate;
	}

	/**
	 * 获取图片数量
	 * 
	 * @return 返回帖子中包含的图片数量
	 */
	public Integer getPicCount() {
		return picCount;
	}

	/**
	 * 设置图片数量
	 * 
	 * @param picCount
	 *            设定帖子中包含的图片数量
	 */
	public void setPicCount(Integer picCount) {
		// The count is stored independently. It is not derived from the picture fields or from
		// attaAddrs, so each one must be updated separately.
		this.picCount = picCount;
	}

	/**
	 * 获取首图地址
	 * 
	 * @return 返回首图地址
	 */
	public String getPicAddr() {
		return picAddr;
	}

	/**
	 * 设置首图地址
	 * 
	 * @param picAddr
	 *            设定首图地址
	 */
	public void setPicAddr(String picAddr) {
		this.picAddr = picAddr;
	}

	/**
	 * 获取首图索引
	 * 
	 * @return 返回首图在帖子中的索引
	 */
	public Integer getPicIndex() {
		return picIndex;
	}

	/**
	 * 设置首图索引
	 * 
	 * @param picIndex
	 *            设定首图在帖子中的索引
	 */
	public void setPicIndex(Integer picIndex) {
		// picAddr, picIndex, picWidth and picHeight together describe a single picture. Set them
		// as a group, or they describe different pictures.
		this.picIndex = picIndex;
	}

	/**
	 * 获取首图宽度
	 * 
	 * @return 返回首图宽度的大小
	 */
	public Integer getPicWidth() {
		return picWidth;
	}

	/**
	 * 设置首图宽度
	 * 
	 * @param picWidth
	 *            设定首图的宽度大小
	 */
	public void setPicWidth(Integer picWidth) {
		this.picWidth = picWidth;
	}

	/**
	 * 获取首图高度
	 * 
	 * @return 返回首图的高度
	 */
	public Integer getPicHeight() {
		return picHeight;
	}

	/**
	 * 设置首图高度
	 * 
	 * @param picHeight
	 *            设定首图的高度
	 */
	public void setPicHeight(Integer picHeight) {
		this.picHeight = picHeight;
	}

	/**
	 * 获取回复数量
	 * 
	 * @return 返回回复帖子的数量
	 */
	public Integer getPostCount() {
		return postCount;
	}

	/**
	 * 设置回帖数量
	 * 
	 * @param postCount
	 *            设定回帖的数量
	 */
	public void setPostCount(Integer postCount) {
		// The reply count is stored as given, not counted from posts. It can drift from the real
		// number unless updated with every reply.
		this.postCount = postCount;
	}

	/**
	 * 获取点赞数量
	 * 
	 * @return 返回点赞的数量
	 */
	public Integer getPraisedCount() {
		return praisedCount;
	}

	/**
	 * 设置点赞数量
	 * 
	 * @param praisedCount
	 *            设定点赞的数量
	 */
	public void setPraisedCount(Integer praisedCount) {
		// The count covers all likes, while only two likers are kept in the fields below. A count
		// of 5 still leaves just praisedUserID1 and praisedUserID2.
		this.praisedCount = praisedCount;
	}

	/**
	 * 获取点赞用户1标识
	 * 
	 * @return 返回点赞用户1
	 */
	public Long getPraisedUserID1() {
		return praisedUserID1;
	}

	/**
	 * 设置点赞用户标识
	 * 
	 * @param praisedUserID1
	 *            设定点赞用户1
	 */
	public void setPraisedUserID1(Long praisedUserID1) {
		// Each user ID belongs with the head address of the same number. Update the ID and its
		// address together.
		this.praisedUserID1 = praisedUserID1;
	}

	/**
	 * 获取点赞用户头像1
	 * 
	 * @return 获取用户头像1的URL地址
	 */
	public String getPraisedUserHeadAddr1() {
		return praisedUserHeadAddr1;
	}

	/**
	 * 设置点赞用户头像
	 * 
	 * @param praisedUserHeadAddr1
	 *            设定点赞用户1的头像URL
	 */
	public void setPraisedUserHeadAddr1(String praisedUserHeadAddr1) {
		this.praisedUserHeadAddr1 = praisedUserHeadAddr1;
	}

	/**
	 * 获取点赞用户标识2
	 * 
	 * @return 返回点赞用户2的标识
	 */
	public Long getPraisedUserID2() {
		return praisedUserID2;
	}

	/**
	 * 设置点赞用户标识
	 * 
	 * @param praisedUserID2
	 *            设定点赞用户2
	 */
	public void setPraisedUserID2(Long praisedUserID2) {
		// This second slot may be empty while praisedCount is 1 or 0. Readers must allow a null ID
		// here.
		this.praisedUserID2 = praisedUserID2;
	}

	/**
	 * 获取点赞用户头像2
	 * 
	 * @return 返回点赞用户2的URL地址
	 */
	public String getPraisedUserHeadAddr2() {
		return praisedUserHeadAddr2;
	}

	/**
	 * 设置点赞用户头像
	 * 
	 * @param praisedUserHeadAddr2
	 *            设定点赞用户2的头像URL地址
	 */
	public void setPraisedUserHeadAddr2(String praisedUserHeadAddr2) {
		this.praisedUserHeadAddr2 = praisedUserHeadAddr2;
	}

	/**
	 * 获取帖子是否关闭
	 * 
	 * @return 返回指定帖子是否关闭
	 */
	public Integer getIsClosed() {
		return isClosed;
	}

	/**
	 * 设置是否关闭
	 * 
	 * @param isClosed
	 *            设定是否关闭
	 */
	public void setIsClosed(Integer isClosed) {
		this.isClosed = isClosed;
	}

	/**
	 * 获取帖子是否删除
	 * 
	 * @return 返回指定帖子是否已删除
	 */
	public Integer getIsDeleted() {
		return isDeleted;
	}

	/**
	 * 设置是否删除
	 * 
	 * @param isDeleted
	 *            设定是否已删除
	 */
	public void setIsDeleted(Integer isDeleted) {
		// Deletion is a flag kept alongside isClosed. A closed thread and a deleted thread are
		// separate states.
		this.isDeleted = isDeleted;
	}

	/**
	 * 获取打开次数
	 * 
	 * @return 返回指定帖子被打开的次数
	 */
	public Integer getOpenCount() {
		return openCount;
	}

	/**
	 * 设置打开次数
	 * 
	 * @param openCount
	 *            设定帖子被打开的次数
	 */
	public void setOpenCount(Integer openCount) {
		// Stored as given. Nothing here increments it on each open.
		this.openCount = openCount;
	}

	/**
	 * 获取是否已赞
	 * 
	 * @return 返回指定用户是否标识为已赞
	 */
	public Integer getMePraised() {
		return mePraised;
	}

	/**
	 * 设置是否已赞
	 * 
	 * @param mePraised
	 *            设定当前指定用户是否标识为已赞
	 */
	public void setMePraised(Integer mePraised) {
		// The value depends on which user requested the thread. The same thread carries different
		// values for different viewers, so it cannot be shared across users.
		this.mePraised = mePraised;
	}

	/**
	 * 获取公告等级
	 * 
	 * @return 返回公告等级
	 */
	public Integer getLevel() {
		return level;
	}

	/**
	 * 设置公告等级
	 * 
	 * @param level
	 *            设定公告等级
	 */
	public void setLevel(Integer level) {
		// Only 0, 1 and 2 have meaning per the field comment. Other values are stored without
		// complaint.
		this.level = level;
	}

	/**
	 * 获取附件路径
	 * 
	 * @return
	 */
	public String getAttaAddrs() {
		return attaAddrs;
	}

	/**
	 * 设置附件路径
	 * 
	 * @param attaAddrs
	 */
	public void setAttaAddrs(String attaAddrs) {
		// The whole list of addresses is held in one String. It describes the same attachments as
		// attaSizes, so change both together.
		this.attaAddrs = attaAddrs;
	}

	/**
	 * 获取附件尺寸
	 * 
	 * @return
	 */
	public String getAttaSizes() {
		return attaSizes;
	}

	/**
	 * 设置附件尺寸
	 * 
	 * @param attaSizes
	 */
	public void setAttaSizes(String attaSizes) {
		// Sizes are kept as a String list rather than numbers. Readers must parse each entry, and
		// the entries must stay in step with attaAddrs.
		this.attaSizes = attaSizes;
	}

	public static String GetJsonName() {
		return "forumthread";
	}

	public static String GetListJsonName() {
		return "forumthreads";
	}

	public static String GetUniqueFiledName() {
		// This string must equal the field name threadID exactly. Renaming the field requires
		// changing it too.
		return "threadID";
	}

}
