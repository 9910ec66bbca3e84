/*
 * Holds one record of a change to an owner's money as plain get/set pairs. Three static methods
 * return fixed strings: the JSON key for one record, the key for a list, and the name of the
 * identifying field.
 */
package com.brasarel.bean;

import java.util.Date;

public class SCMoneyChangeRecordInfo {

	private Long recordID;
	
	private Long ownerID;
	
	private String changeDesc;
	
	private Date changeDate;
	
	/**
	 * The amount is kept as text rather than a number, so any sum or comparison must parse it
	 * first. Nothing here checks its form.
	 */
	private String changeAmount;
	
	private String tradeNumber;

	public Long getRecordID() {
		return recordID;
	}

	public void setRecordID(Long recordID) {
		this.recordID = recordID;
	}

	public Long getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(Long ownerID) {
		this.ownerID = ownerID;
	}

	public String getChangeDesc() {
		return changeDesc;
	}

	public void setChangeDesc(String changeDesc) {
		this.changeDesc = changeDesc;
	}

	public Date getChangeDate() {
		return changeDate;
	}

	public void setChangeDate(Date changeDate) {
		this.changeDate = changeDate;
	}

	public String getChangeAmount() {
		return changeAmount;
	}

	public void setChangeAmount(String changeAmount) {
		this.changeAmount = changeAmount;
	}
	
	public String getTradeNumber() {
		return tradeNumber;
	}

	public void setTradeNumber(String tradeNumber) {
		this.tradeNumber = tradeNumber;
	}

	public static String GetJsonName(){
		return "changerecord";
	}

	public static String GetListJsonName(){
		return "changerecords";
	}
	
	public static String GetUniqueFiledName(){
		return "recordID";
	}
}
