/*
 * Plain data holder for one order of a cheap item. It carries the item's id, name, description and
 * icon alongside the buyer, quantity, money amounts, delivery contact, purchase date, a trade
 * status and a version number. The int constants list status codes: the low values cover payment,
 * delivery, receipt and cancellation, and the 21 to 25 block covers the return flow. Getters and
 * setters do no validation, and the static methods return the JSON keys and the identifying
 * property name.
 */
package com.brasarel.bean;

import java.util.Date;

public class SCCheapOrderInfo {
	/**
	 * Codes are not contiguous (0 to 3, then 10, then 21 to 25), so code that iterates over
	 * statuses or range-checks them must list each one explicitly.
	 */
	public static final int WAIT_BUYER_PAY             = 0;  // 交易创建，等待买家付款
	public static final int TRADE_SUCCESS              = 1;
	public static final int ORDER_TYPE_DELIVERED       = 2;  // 卖家已发货，等待买家收货
	public static final int ORDER_TYPE_RECEIVED        = 3;  // 买家已收货
	public static final int ORDER_TYPE_CANCELED        = 10; // 买家已取消订单
	
	/**
	 * Return-related codes sit in their own range starting at 21, separate from the normal order
	 * flow above.
	 */
	public static final int ORDER_TYPE_REQUEST_RETURN  = 21; // 买家申请退货
	public static final int ORDER_TYPE_ACCEPT_RETURN   = 22; // 卖家同意退货
	public static final int ORDER_TYPE_RETURNING       = 23; // 买家已退货，等待卖家确认
	public static final int ORDER_TYPE_RETURN_FINISH   = 24; // 卖家已收到退货，退货完成
	public static final int ORDER_TYPE_RETURN_REFUSED  = 25; // 卖家拒绝退货

	private Long    cheapID;
	private Long    orderID;
	private String  cheapName;
	private String  cheapDesc;
	private String  cheapIconAddr;
	private Long    userID;
	private String  userAlias;
	private String  commuName;
	private Integer buyCount;
	/**
	 * Money amounts are strings, so this class does no numeric handling or rounding.
	 */
	private String  totalDollar;
	private String  walletPay;
	private String  consigneeName;
	private String  consigneePhone;
	private String  consigneeAddr;
	private Date    buyDate;
	private Integer tradeStatus;
	/**
	 * version is stored and returned as given, and nothing here increments or compares it.
	 */
	private Integer version;
	
	public Long getOrderID() {
		return orderID;
	}

	public void setOrderID(Long orderID) {
		this.orderID = orderID;
	}

	
	public Long getCheapID() {
		return cheapID;
	}

	public void setCheapID(Long cheapID) {
		this.cheapID = cheapID;
	}

	public String getCheapName() {
		return cheapName;
	}

	public void setCheapName(String cheapName) {
		this.cheapName = cheapName;
	}

	public String getCheapDesc() {
		return cheapDesc;
	}

	public void setCheapDesc(String cheapDesc) {
		this.cheapDesc = cheapDesc;
	}

	public String getCheapIconAddr() {
		return cheapIconAddr;
	}

	public void setCheapIconAddr(String cheapIconAddr) {
		this.cheapIconAddr = cheapIconAddr;
	}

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

	public String getCommuName() {
		return commuName;
	}

	public void setCommuName(String commuName) {
		this.commuName = commuName;
	}

	public Integer getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(Integer buyCount) {
		this.buyCount = buyCount;
	}

	public String getTotalDollar() {
		return totalDollar;
	}

	public void setTotalDollar(String totalDollar) {
		this.totalDollar = totalDollar;
	}
	
	public String getWalletPay() {
		return walletPay;
	}

	public void setWalletPay(String walletPay) {
		this.walletPay = walletPay;
	}

	public String getConsigneeName() {
		return consigneeName;
	}

	public void setConsigneeName(String consigneeName) {
		this.consigneeName = consigneeName;
	}

	public String getConsigneePhone() {
		return consigneePhone;
	}

	public void setConsigneePhone(String consigneePhone) {
		this.consigneePhone = consigneePhone;
	}

	public String getConsigneeAddr() {
		return consigneeAddr;
	}

	public void setConsigneeAddr(String consigneeAddr) {
		this.consigneeAddr = consigneeAddr;
	}

	public Date getBuyDate() {
		return buyDate;
	}

	public void setBuyDate(Date buyDate) {
		this.buyDate = buyDate;
	}

	public Integer getTradeStatus() {
		return tradeStatus;
	}

	/**
	 * Accepts any Integer, including null or a value outside the constants above, because no check
	 * ties it to the status codes.
	 */
	public void setTradeStatus(Integer tradeStatus) {
		this.tradeStatus = tradeStatus;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
	
	public static String GetJsonName()
	{
		return "cheaporder";
	}
	
	public static String GetListJsonName()
	{
		return "cheaporders";
	}
	
	public static String GetUniqueFiledName()
	{
		// Identifies an order by orderID, not by the cheapID it also carries.
		return "orderID";
	}

}
