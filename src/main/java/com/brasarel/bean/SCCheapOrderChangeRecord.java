/*
 * Holds one status change of a discount order: who made it, the new status, when, and a
 * description, with static JSON labels for one record, a list and the splitting key.
 */
package com.brasarel.bean;

import java.util.Date;

/**
 * 优惠订单的一条状态变更记录。newStatus 取 SCCheapOrderInfo 的 tradeStatus 值。
 */
public class SCCheapOrderChangeRecord {
	private Long orderID;
	private Long operateID;
	/**
	 * The order detail view shows a fixed system-auto label when this is empty.
	 */
	private String operateAlias;
	/**
	 * Boxed; the order detail view maps null to -1 before turning it into a status description.
	 */
	private Integer newStatus;
	/**
	 * Formatted for display by DYUtils.getDateTimeDescByDate in the order detail view.
	 */
	private Date dtOperate;
	private String operateDesc;
	
	public void setOrderID(Long orderID) {
		this.orderID = orderID;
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
	public void setOperateDesc(String operateDesc) {
		this.operateDesc = operateDesc;
	}
	
	public static String GetJsonName() {
		return "orderchangerecord";
	}
	public static String GetListJsonName() {
		return "orderchangerecords";
	}
	/**
	 * Every record of one order starts with the same orderID, which is enough for splitting the list.
	 */
	public static String GetUniqueFiledName() {
		return "orderID";
	}
}
