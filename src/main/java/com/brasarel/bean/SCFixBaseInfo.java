package com.brasarel.bean;

import java.util.Date;

/**
 * 报修总览信息
 */
public class SCFixBaseInfo {
	/**
	 * 报修分类 门禁
	 */
	public static final int FIX_TYPE_ENTRANCE_GUARD = 1;
	/**
	 * 报修分类 家庭
	 */
	public static final int FIX_TYPE_FAMILY_FAULT = 2;
	/**
	 * 报修分类 门锁
	 */
	public static final int FIX_TYPE_LOCK = 3;
	/**
	 * 报修分类 水管
	 */
	public static final int FIX_TYPE_WATER_PIPE = 4;
	/**
	 * 报修分类 电器
	 */
	public static final int FIX_TYPE_APPLIANCE = 5;
	/**
	 * 报修状态 未处理
	 */
	public static final int FIX_STATUS_UNPROCESS = 1;
	/**
	 * 报修状态 处理中
	 */
	public static final int FIX_STATUS_PROCESSING = 2;
	/**
	 * 报修状态 已完成
	 */
	public static final int FIX_STATUS_FINISHED = 3;
	/**
	 * 报修状态 已取消
	 */
	public static final int FIX_STATUS_CANCELD = 4;
	
	/**
	 * 报修标识
	 */
	private Long fixID;
	/**
	 * 报修类型
	 */
	private Integer fixType;
	/**
	 * 用户标识
	 */
	private Long userID;
	/**
	 * 用户昵称
	 */
	private String userAlias;
	/**
	 * 用户性别
	 */
	private Integer userGender;
	/**
	 * 用户头像
	 */
	private String userHeadAddr;
	/**
	 * 用户手机
	 */
	private String userPhone;
	/**
	 * 用户门号
	 */
	private String userRoom;
	/**<p>小区标识</p>**/
	private Long commuID;
	/**<p>小区名称</p>**/
	private String commuName;	
	/**
	 * 报修时间
	 */
	private Date publishDate;
	/**
	 * 当前状态
	 */
	private Integer curStatus;
	/**
	 * 报修具体描述
	 */
	private String fixDesc;
	/**
	 * 附件数
	 */
	private Integer attaCount;

	/**
	 * 获取报修标识
	 * 
	 * @return 返回报修的编号
	 */
	public Long getFixID() {
		return fixID;
	}

	/**
	 * 设置报修标识
	 * 
	 * @param fixID
	 *            设定报修的编号
	 */
	public void setFixID(Long fixID) {
		this.fixID = fixID;
	}

	/**
	 * 获取报修类型
	 * 
	 * @return 返回报修的分类
	 */
	public Integer getFixType() {
		return fixType;
	}

	/**
	 * 设置报修分类
	 * 
	 * @param fixType
	 *            设定报修的分类
	 */
	public void setFixType(Integer fixType) {
		// No range check. Any Integer is stored as given, including null or a value outside
		// FIX_TYPE_ENTRANCE_GUARD (1) to FIX_TYPE_APPLIANCE (5).
		this.fixType = fixType;
	}

	/**
	 * 获取用户标识
	 * 
	 * @return 返回用户的编号
	 */
	public Long getUserID() {
		return userID;
	}

	/**
	 * 设置用户标识
	 * 
	 * @param userID
	 *            设定用户的编号
	 */
	public void setUserID(Long userID) {
		this.userID = userID;
	}

	/**
	 * 获取用户昵称
	 * 
	 * @return 返回用户的别名
	 */
	public String getUserAlias() {
		return userAlias;
	}

	/**
	 * 设置用户昵称
	 * 
	 * @param userAlias
	 *            设定用户的别名
	 */
	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}

	/**
	 * 获取用户性别
	 * 
	 * @return 返回用户性别
	 */
	public Integer getUserGender() {
		return userGender;
	}

	/**
	 * 设置用户性别
	 * 
	 * @param userGender
	 *            设定用户性别
	 */
	public void setUserGender(Integer userGender) {
		this.userGender = userGender;
	}

	/**
	 * 获取用户头像
	 * 
	 * @return 返回用户头像的URL
	 */
	public String getUserHeadAddr() {
		return userHeadAddr;
	}

	/**
	 * 设置用户头像
	 * 
	 * @param userHeadAddr
	 *            设定用户头像的URL地址
	 */
	public void setUserHeadAddr(String userHeadAddr) {
		this.userHeadAddr = userHeadAddr;
	}

	/**
	 * 获取用户手机
	 * 
	 * @return 返回用户的手机号码
	 */
	public String getUserPhone() {
		return userPhone;
	}

	/**
	 * 设置用户手机
	 * 
	 * @param userPhone
	 *            设定用户的手机号码
	 */
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	/**
	 * 获取用户门号
	 * 
	 * @return 返回用户所在的房间号
	 */
	public String getUserRoom() {
		return userRoom;
	}

	/**
	 * 设置用户门号
	 * 
	 * @param userRoom
	 *            设定用户所在的房间号
	 */
	public void setUserRoom(String userRoom) {
		this.userRoom = userRoom;
	}

	/**
	 * 获取报修日期
	 * 
	 * @return 返回报修的日期
	 */
	public Date getPublishDate() {
		// The stored Date object itself is returned, not a copy. A caller that changes it also
		// changes this record.
		return publishDate;
	}

	/**
	 * 设置报修日期
	 * 
	 * @param publishDate
	 *            设定报修的日期
	 */
	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	/**
	 * 获取当前状态
	 * 
	 * @return 返回报修的当前状态
	 */
	public Integer getCurStatus() {
		// May be null, and unboxing a null to int throws NullPointerException. Check before
		// comparing against FIX_STATUS_* values.
		return curStatus;
	}

	/**
	 * 设置当前状态
	 * 
	 * @param curStatus
	 *            设定当前状态
	 */
	public void setCurStatus(Integer curStatus) {
		// Not validated. Values outside FIX_STATUS_UNPROCESS (1) to FIX_STATUS_CANCELD (4) are
		// kept unchanged, and nothing here restricts which status may follow which.
		this.curStatus = curStatus;
	}

	/**
	 * 获取报修描述
	 * 
	 * @return 返回报修的描述
	 */
	public String getFixDesc() {
		return fixDesc;
	}

	/**
	 * 设置报修描述
	 * 
	 * @param fixDesc
	 *            设定报修的描述
	 */
	public void setFixDesc(String fixDesc) {
		this.fixDesc = fixDesc;
	}

	/**
	 * 获取报修附件数
	 * 
	 * @return 返回当前报修的附件数量
	 */
	public Integer getAttaCount() {
		return attaCount;
	}

	/**
	 * 设置附件数
	 * 
	 * @param attaCount
	 *            设定当前附件数
	 */
	public void setAttaCount(Integer attaCount) {
		// The count is stored as given and is not derived from any attachment list in this class.
		// Whoever adds or removes attachments must keep it in step.
		this.attaCount = attaCount;
	}
	
	/**
	 * <p>获取用户所属小区标识</p>
	 * @return
	 */
	public Long getCommuID() 
	{
		return commuID;
	}
	
	/**
	 * <p>设置用户所属小区标识</p>
	 * @param communityID
	 */
	public void setCommuID(Long communityID) 
	{
		// The getter and setter are named CommuID, so bean-based tools see a property named
		// "commuID". The parameter name has no effect on that.
		this.commuID = communityID;
	}
	
	/**
	 * <p>获取小区名称</p>
	 * @return
	 */
	public String getCommuName() 
	{
		return commuName;
	}
	
	/**
	 * <p>设置小区名称</p>
	 * @param communityName
	 */
	public void setCommuName(String communityName) 
	{
		this.commuName = communityName;
	}

	/**
	 * These name methods are static and start with an upper-case letter, so JavaBeans
	 * introspection does not see them as properties of the object.
	 */
	public static String GetJsonName() {
		return "fixinfo";
	}

	public static String GetListJsonName() {
		return "fixinfos";
	}

	/**
	 * This string must match the field name exactly, including case. Renaming fixID without
	 * updating it breaks any lookup by this name.
	 */
	public static String GetUniqueFiledName() {
		return "fixID";
	}
}
