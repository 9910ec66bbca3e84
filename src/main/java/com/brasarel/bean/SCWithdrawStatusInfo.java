/*
 * Holds one status change record for an order: who made it, the new status, the time and a
 * description. Each field has its own getter and setter with no checks and reads null until set,
 * and static methods give fixed names.
 */
package com.brasarel.bean;

import java.util.Date;

public class SCWithdrawStatusInfo {
	private Long orderID;
	private Long operateID;
	private String operateAlias;
	/**
	 * newStatus is a plain Integer with no constant or check in this class limiting its value.
	 */
	private Integer newStatus;
	private Date dtOperate;
	private String operateDesc;
	
	public Long getOrderID() {
		return orderID;
	}
	public void setOrderID(Long orderID) {
		this.orderID = orderID;
	}
	public Long getOperateID() {
		return operateID;
	}
	public void setOperateID(Long operateID) {
		this.operateID = operateID;
	}
	public String getOperateAlias() {
		return operateAlias;
	}
	public void setOperateAlias(String operateAlias) {
		this.operateAlias = operateAlias;
	}
	public Integer getNewStatus() {
		return newStatus;
	}
	public void setNewStatus(Integer newStatus) {
		this.newStatus = newStatus;
	}
	public Date getDtOperate() {
		return dtOperate;
	}
	public void setDtOperate(Date dtOperate) {
		this.dtOperate = dtOperate;
	}
	public String getOperateDesc() {
		return operateDesc;
	}
	public void setOperateDesc(String operateDesc) {
		this.operateDesc = operateDesc;
	}
	
	public static String GetJsonName() {
		return "withdrawStatus";
	}
	
	public static String GetListJsonName() {
		return "withdrawStatuses";
	}
	
	/**
	 * Returns orderID, the same key text SCWithdrawRequestInfo returns. Several instances of this
	 * class can carry the same orderID, because nothing here stops them from doing so.
	 */
	public static String GetUniqueFiledName() {
		return "orderID";
	}
}
