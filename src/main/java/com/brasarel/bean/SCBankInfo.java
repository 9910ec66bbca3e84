/*
 * Holds one bank's id and name for choosing a bank, with static labels for a single bank, a bank
 * list and the key of each list element.
 */
package com.brasarel.bean;

/**
 * 银行信息（添加卡时选择银行）。
 */
public class SCBankInfo {
	/**
	 * Primitive, since callers compare it with a long; a blank instance holds 0.
	 */
	private long bankID;
	private String bankName;
	
	public long getBankID() {
		return bankID;
	}
	public void setBankID(long bankID) {
		this.bankID = bankID;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	
	/**
	 * Static, so the label is read without an instance.
	 */
	public static String GetJsonName() {
		return "bank";
	}
	public static String GetListJsonName() {
		return "banks";
	}
	/**
	 * Must match a field name here, which is bankID, and be the first key of every list element.
	 */
	public static String GetUniqueFiledName() {
		return "bankID";
	}
}
