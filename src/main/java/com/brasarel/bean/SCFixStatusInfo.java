package com.brasarel.bean;

import java.util.Date;

/**
 * 报修状态变更信息
 */
public class SCFixStatusInfo {
	/**
	 * 报修标识
	 */
	private Long fixID;
	/**
	 * 变更到的状态
	 */
	private Integer status;
	/**
	 * 操作者
	 */
	private Long operatorID;
	/**
	 * 操作者别名
	 */
	private String operatorAlias;
	/**
	 * 操作日期
	 */
	private Date operateDate;
	/**
	 * 意见描述
	 */
	private String operateDesc;

	/**
	 * 获取报修编号
	 * 
	 * @return 返回报修的标识
	 */
	public Long getFixID() {
		return fixID;
	}

	/**
	 * 设置报修编号
	 * 
	 * @param fixID
	 *            设定报修的标识
	 */
	public void setFixID(Long fixID) {
		this.fixID = fixID;
	}

	/**
	 * 获取报修的状态
	 * 
	 * @return 返回报修的状态
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * 设置报修的状态
	 * 
	 * @param status
	 *            设定报修的状态
	 */
	public void setStatus(Integer status) {
		// The intended values are the FIX_STATUS_* constants of SCFixBaseInfo, but none are
		// checked. Null and unknown values are stored as given.
		this.status = status;
	}

	/**
	 * 获取操作者
	 * 
	 * @return 返回设定报修状态的管理者标识
	 */
	public Long getOperatorID() {
		return operatorID;
	}

	/**
	 * 设置操作者
	 * 
	 * @param operatorID
	 *            设定报修状态的操作者
	 */
	public void setOperatorID(Long operatorID) {
		this.operatorID = operatorID;
	}

	/**
	 * 获取操作者别名
	 * 
	 * @return 返回操作管理者的别名
	 */
	public String getOperatorAlias() {
		return operatorAlias;
	}

	/**
	 * 设置操作者别名
	 * 
	 * @param operatorAlias
	 *            设定管理者的别名
	 */
	public void setOperatorAlias(String operatorAlias) {
		this.operatorAlias = operatorAlias;
	}

	/**
	 * 获取操作日期
	 * 
	 * @return 返回操作的日期
	 */
	public Date getOperateDate() {
		// The Date reference is shared with the caller. Changing it later changes the recorded
		// operation time.
		return operateDate;
	}

	/**
	 * 设置操作日期
	 * 
	 * @param operateDate
	 *            设定操作的日期
	 */
	public void setOperateDate(Date operateDate) {
		this.operateDate = operateDate;
	}

	/**
	 * 获取操作描述
	 * 
	 * @return 返回操作的描述
	 */
	public String getOperateDesc() {
		return operateDesc;
	}

	/**
	 * 设置操作描述
	 * 
	 * @param operateDesc
	 *            设定操作的描述
	 */
	public void setOperateDesc(String operateDesc) {
		this.operateDesc = operateDesc;
	}

	public static String GetJsonName() {
		return "fixstatusinfo";
	}

	public static String GetListJsonName() {
		return "fixstatusinfos";
	}

	/**
	 * The key is fixID, the same key SCFixBaseInfo uses. Every status change of one repair shares
	 * this value, so it cannot single out one change record.
	 */
	public static String GetUniqueFiledName() {
		return "fixID";
	}
}
