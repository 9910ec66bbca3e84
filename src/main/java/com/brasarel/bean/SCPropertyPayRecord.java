/*
 * Records one payment of a property fee: the amount, community, room, fee, paying user and
 * nickname, date, payment way, description, trade number and order ID. The two PAYWAY constants
 * give the fixed text of the two payment ways, and payWay is a free String that is not checked
 * against them. Static methods give the JSON keys and a key field name.
 */
package com.brasarel.bean;

import java.util.Date;

public class SCPropertyPayRecord {
	public static final String PAYWAY_ALIPAY="支付宝付款";
	public static final String PAYWAY_MANUAL="人工收取";
	/**
	 * The amount is a String, so totals must be parsed before any arithmetic.
	 */
	private String totleFee;
	private Long commuID;
	
	private Long roomID;
	
	private Long feeID;
	
	private Long userID;
	
	private String userNickname;
	
	private Date payDate;
	
	private String payWay;
	
	private String payDesc;
	
	/**
	 * tradeNo and orderID are both Strings, each set separately. This class neither fills nor
	 * matches either one.
	 */
	private String tradeNo;
	
	private String orderID;
	
	public String getTotleFee() {
		return totleFee;
	}

	public void setTotleFee(String totleFee) {
		this.totleFee = totleFee;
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
	
	public Long getFeeID() {
		return feeID;
	}
	
	public void setFeeID(Long feeID) {
		this.feeID = feeID;
	}
	
	public Long getUserID() {
		return userID;
	}
	
	public void setUserID(Long userID) {
		this.userID = userID;
	}
	
	public String getUserNickname() {
		return userNickname;
	}
	
	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}
	
	public Date getPayDate() {
		return payDate;
	}
	
	public void setPayDate(Date payDate) {
		this.payDate = payDate;
	}
	
	public String getPayWay() {
		return payWay;
	}
	
	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}
	
	public String getPayDesc() {
		return payDesc;
	}
	
	public void setPayDesc(String payDesc) {
		this.payDesc = payDesc;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public static String GetJsonName(){
		return "proppayrec";
	}
	
	public static String GetListJsonName(){
		return "proppayrecs";
	}
	
	public static String GetUniqueFiledName(){
		return "totleFee";
	}

}
