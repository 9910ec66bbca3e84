/*
 * Holds one property charge for a room in a community: its fee type, total, unit price, cost
 * amount, duration, description and creation date. Money values are Strings, so any arithmetic
 * needs parsing first. Constants give integer codes for three fee types and two pay states, and
 * the static methods give JSON keys and the key field name.
 */
package com.brasarel.bean;

import java.util.Date;

// 文件名称: SCPropertyChargeInfo
// 说 明: 物业费信息
public class SCPropertyChargeInfo {
	
	/**
	 * The fee type codes run from 1 to 3. feeType is a boxed Integer, and this class does not
	 * reject other values or null.
	 */
	public static final int PROPCHARGE_TYPE_PROPERTYMANAGE = 1;
	
	public static final int PROPCHARGE_TYPE_PARK = 2;
	
	public static final int PROPCHARGE_TYPE_HEATING = 3;
	
	/**
	 * The pay state codes are 0 for unpaid and 1 for paid, kept as int constants for callers to
	 * compare against.
	 */
	public static final int FEE_PAY_STATE_UNPAY = 0;
	
	public static final int FEE_PAY_STATE_PAYED = 1;

	private Long feeID;
	
	private Long commuID;
	
	private Long roomID;
	
	private String roomDesc;
	
	private Integer feeType;
	
	private String totalFee;
	
	private String feeUnitPrice;
	
	private String costAmount;
	
	/**
	 * Nothing here computes totalFee from feeUnitPrice and feeDuration. Each is set on its own, so
	 * a caller changing one must update the others.
	 */
	private Integer feeDuration;
	
	private String feeDesc;
	
	private Date createDt;

	public Long getFeeID() {
		return feeID;
	}

	public void setFeeID(Long feeID) {
		this.feeID = feeID;
	}

	public Long getCommuID() {
		return commuID;
	}

	public void setCommuID(Long commuID) {
		this.commuID = commuID;
	}
	
	public Long getRoomID() {
		return roomID;
	}

	public void setRoomID(Long roomID) {
		this.roomID = roomID;
	}
	
	public String getRoomDesc() {
		return roomDesc;
	}

	public void setRoomDesc(String roomDesc) {
		this.roomDesc = roomDesc;
	}
	
	public Integer getFeeType() {
		return feeType;
	}

	public void setFeeType(Integer feeType) {
		this.feeType = feeType;
	}
	
	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getFeeUnitPrice() {
		return feeUnitPrice;
	}

	public void setFeeUnitPrice(String feeUnitPrice) {
		this.feeUnitPrice = feeUnitPrice;
	}

	public String getCostAmount() {
		return costAmount;
	}

	public void setCostAmount(String costAmount) {
		this.costAmount = costAmount;
	}
	
	public Integer getFeeDuration() {
		return feeDuration;
	}

	public void setFeeDuration(Integer feeDuration) {
		this.feeDuration = feeDuration;
	}

	public String getFeeDesc() {
		return feeDesc;
	}

	public void setFeeDesc(String feeDesc) {
		this.feeDesc = feeDesc;
	}
	
	public Date getCreateDt() {
		return createDt;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public static String GetJsonName(){
		return "propcharge";
	}
	
	public static String GetListJsonName(){
		return "propcharges";
	}
	
	public static String GetUniqueFiledName(){
		return "feeID";
	}
}
