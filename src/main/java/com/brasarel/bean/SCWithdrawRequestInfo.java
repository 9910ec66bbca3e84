/*
 * Holds one withdrawal request: the place and owner it belongs to, the card, bank and account
 * details, the amount, the request time and a status code. Each field is set and read on its own
 * through its getter and setter, with no validation, and reads null until set. The static methods
 * give fixed names, and the status constants give the codes the status field is meant to carry.
 */
package com.brasarel.bean;

import java.util.Date;

public class SCWithdrawRequestInfo {
	private Long orderID;
	private Long commuID;
	private String commuName;
	private Long ownerID;
	private String ownerAlias;
	private String ownerHead;
	private Long cardID;
	private Integer cardType;
	private Long bankID;
	private String bankName;
	private String accountNumber;
	private String accountName;
	private String accountPhone;
	/**
	 * The amount is held as a String, so this class does no numeric parsing, rounding or checking.
	 * A value such as an empty string passes through unchanged.
	 */
	private String withdrawAmount;
	private Date dtRequest;
	private Integer tradeStatus;
	
	/**
	 * Status codes run from 1 to 4. setTradeStatus accepts any Integer, so a value outside 1 to 4,
	 * or null, is stored as given.
	 */
	public final static int WITHDRAW_STATUS_UNPROCESS = 1;
	public final static int WITHDRAW_STATUS_PROCESSING = 2;
	public final static int WITHDRAW_STATUS_PROCESSED = 3;
	public final static int WITHDRAW_STATUS_CANCEL = 4;
	
	public Long getOrderID() {
		return orderID;
	}
	public void setOrderID(Long orderID) {
		this.orderID = orderID;
	}
	public Long getCommuID() {
		return commuID;
	}
	public void setCommuID(Long commuID) {
		this.commuID = commuID;
	}
	public String getCommuName() {
		return commuName;
	}
	public void setCommuName(String commuName) {
		this.commuName = commuName;
	}
	public Long getOwnerID() {
		return ownerID;
	}
	public void setOwnerID(Long ownerID) {
		this.ownerID = ownerID;
	}
	public String getOwnerAlias() {
		return ownerAlias;
	}
	public void setOwnerAlias(String ownerAlias) {
		this.ownerAlias = ownerAlias;
	}
	public String getOwnerHead() {
		return ownerHead;
	}
	public void setOwnerHead(String ownerHead) {
		this.ownerHead = ownerHead;
	}
	public Long getCardID() {
		return cardID;
	}
	public void setCardID(Long cardID) {
		this.cardID = cardID;
	}
	public Integer getCardType() {
		return cardType;
	}
	public void setCardType(Integer cardType) {
		this.cardType = cardType;
	}
	public Long getBankID() {
		return bankID;
	}
	public void setBankID(Long bankID) {
		this.bankID = bankID;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getAccountNumber() {
		return accountNumber;
	}
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getAccountPhone() {
		return accountPhone;
	}
	public void setAccountPhone(String accountPhone) {
		this.accountPhone = accountPhone;
	}
	public String getWithdrawAmount() {
		return withdrawAmount;
	}
	public void setWithdrawAmount(String withdrawAmount) {
		this.withdrawAmount = withdrawAmount;
	}
	public Date getDtRequest() {
		return dtRequest;
	}
	/**
	 * The Date argument is stored by reference, not copied. A caller that later changes the same
	 * Date object also changes the request time held here.
	 */
	public void setDtRequest(Date dtRequest) {
		this.dtRequest = dtRequest;
	}
	public Integer getTradeStatus() {
		return tradeStatus;
	}
	public void setTradeStatus(Integer tradeStatus) {
		this.tradeStatus = tradeStatus;
	}
	
	public static String GetJsonName() {
		return "withdraw";
	}
	
	public static String GetListJsonName() {
		return "withdraws";
	}
	
	/**
	 * The key string orderID matches this class's orderID field. SCWithdrawStatusInfo returns the
	 * same string from its own key-name method.
	 */
	public static String GetUniqueFiledName() {
		return "orderID";
	}
}
