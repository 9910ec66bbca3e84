/*
 * Holds one directory item: its ID, place ID, type ID and name, description, remark, phone, a call
 * count and an index. Fields are set and read one at a time with no checks, and any field left
 * unset reads as null. Static methods return the fixed singular, plural and key names.
 */
package com.brasarel.bean;

public class SCYellowPageInfo {
	private Long itemID;
	private Long commuID;
	/**
	 * typeID is an Integer while itemID and commuID are Long values. Code that copies between them
	 * must convert the type.
	 */
	private Integer typeID;
	private String typeName;
	private String itemDesc;
	private String itemRemark;
	private String itemPhone;
	/**
	 * callCount and itemIndex are stored as given. Nothing here increments the count or keeps
	 * index values unique.
	 */
	private Integer callCount;
	private Integer itemIndex;
	
	public Long getItemID() {
		return itemID;
	}
	public void setItemID(Long itemID) {
		this.itemID = itemID;
	}
	public Long getCommuID() {
		return commuID;
	}
	public void setCommuID(Long commuID) {
		this.commuID = commuID;
	}
	public Integer getTypeID() {
		return typeID;
	}
	public void setTypeID(Integer typeID) {
		this.typeID = typeID;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getItemDesc() {
		return itemDesc;
	}
	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}
	public String getItemRemark() {
		return itemRemark;
	}
	public void setItemRemark(String itemRemark) {
		this.itemRemark = itemRemark;
	}
	public String getItemPhone() {
		return itemPhone;
	}
	public void setItemPhone(String itemPhone) {
		this.itemPhone = itemPhone;
	}
	public Integer getCallCount() {
		return callCount;
	}
	public void setCallCount(Integer callCount) {
		this.callCount = callCount;
	}
	public Integer getItemIndex() {
		return itemIndex;
	}
	public void setItemIndex(Integer itemIndex) {
		this.itemIndex = itemIndex;
	}
	
	public static String GetJsonName() {
		return "yellowpage";
	}
	
	public static String GetListJsonName() {
		return "yellowpages";
	}
	/**
	 * The returned text matches the field name itemID. Renaming either one without the other
	 * breaks the match.
	 */
	public static String GetUniqueFiledName() {
		return "itemID";
	}
}
