/*
 * Plain data holder for one wallet card: boxed ids, type and bank fields plus three account
 * strings, each with a getter and setter. Static methods give the JSON label for one card, for a
 * list of cards, and the key field that separates the list's elements.
 */
package com.brasarel.bean;

/**
 * 钱包中的一张卡。cardType：0 余额（accountNumber中为余额），1 支付宝，2 储蓄卡，3 信用卡。
 * accountNumber、accountName、accountPhone 为DES加密后的文本（DesUtil）。
 */
public class SCBankCardInfo {
	/**
	 * Boxed, so a card read without this key stays null rather than 0.
	 */
	private Long cardID;
	private Long ownUser;
	/**
	 * Boxed, so an unset type reads back as null instead of 0, which would mean the balance entry.
	 */
	private Integer cardType;
	private Long bankID;
	private String bankName;
	private String accountNumber;
	private String accountName;
	private String accountPhone;
	/**
	 * 1 means the default card. Primitive, since callers unbox it; it starts at 0.
	 */
	private int isDefault;
	
	public Long getCardID() {
		return cardID;
	}
	public void setCardID(Long cardID) {
		this.cardID = cardID;
	}
	public Long getOwnUser() {
		return ownUser;
	}
	public void setOwnUser(Long ownUser) {
		this.ownUser = ownUser;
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
	public int getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
	
	/**
	 * Static, so the labels can be read without an instance; the list label is the single label
	 * plus a trailing s.
	 */
	public static String GetJsonName() {
		return "bankcard";
	}
	public static String GetListJsonName() {
		return "bankcards";
	}
	/**
	 * Must match a field name here, which is cardID, and be the first key of every list element.
	 */
	public static String GetUniqueFiledName() {
		return "cardID";
	}
}
