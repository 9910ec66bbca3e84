/*
 * Describes a user who performed an operation: ID, alias, gender code, head image address and when
 * the operation happened. Static methods give its JSON keys and the name of its key field.
 */
package com.brasarel.bean;

import java.util.Date;

// 文件名称: SCOperatorInfo
// 说 明: 通用操作人员信息
public class SCOperatorInfo {

	private Long userID;
	
	private String userAlias;
	
	private Integer userGender;
	
	private String userHeadAddr;
	
	/**
	 * The getter returns this same Date object and the setter stores the caller's, so a change
	 * made to it outside alters this bean.
	 */
	private Date operateDate;


	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	
	public String getUserAlias() {
		return userAlias;
	}

	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}

	
	public Integer getUserGender() {
		return userGender;
	}

	public void setUserGender(Integer userGender) {
		this.userGender = userGender;
	}

	
	public String getUserHeadAddr() {
		return userHeadAddr;
	}

	public void setUserHeadAddr(String userHeadAddr) {
		this.userHeadAddr = userHeadAddr;
	}

	
	public Date getOperateDate() {
		return operateDate;
	}

	public void setOperateDate(Date operateDate) {
		this.operateDate = operateDate;
	}

	public static String GetJsonName(){
		return "operator";
	}
	
	public static String GetListJsonName(){
		return "operators";
	}
	
	public static String GetUniqueFiledName(){
		return "userID";
	}
}
