/*
 * Plain data holder for a saved delivery contact belonging to a user: name, phone, address, the
 * date it was added and an integer default flag. Its consignee fields share their names with those
 * on the order bean. The static methods return the JSON keys and consigneeID as the identifying
 * property.
 */
package com.brasarel.bean;

import java.util.Date;

public class SCConsigneeInfo {

	private Long    consigneeID;
	private Long    userID;
	private String  consigneeName;
	private String  consigneePhone;
	private String  consigneeAddr;
	private Date    addDate;
	/**
	 * isDefault is an Integer, so null, 0 and other values are all possible, and nothing here
	 * enforces one default per user.
	 */
	private Integer isDefault;
	

	public Long getConsigneeID() {
		return consigneeID;
	}

	public void setConsigneeID(Long consigneeID) {
		this.consigneeID = consigneeID;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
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
	
	public Date getAddDate() {
		return addDate;
	}

	public void setAddDate(Date addDate) {
		this.addDate = addDate;
	}
	
	public Integer getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Integer isDefault) {
		this.isDefault = isDefault;
	}

	public static String GetJsonName()
	{
		return "consigneeinfo";
	}
	
	public static String GetListJsonName()
	{
		return "consigneeinfos";
	}
	
	public static String GetUniqueFiledName()
	{
		return "consigneeID";
	}

}
