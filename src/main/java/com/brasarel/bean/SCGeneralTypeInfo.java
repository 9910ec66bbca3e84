/*
 * Holds an id, name and sort index for a general type, with static JSON labels for one type, a
 * list and the key of each list element.
 */
package com.brasarel.bean;

/**
 * 一般类型信息（黄页类型、二手市场货物类型共用）
 */
public class SCGeneralTypeInfo {
	private Integer typeID;
	private String typeName;
	/**
	 * Boxed like typeID, so an unset index stays null; no ordering is done in this class.
	 */
	private Integer typeIndex;
	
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
	public Integer getTypeIndex() {
		return typeIndex;
	}
	public void setTypeIndex(Integer typeIndex) {
		this.typeIndex = typeIndex;
	}
	
	/**
	 * Static, so the label is read without an instance.
	 */
	public static String GetJsonName() {
		return "generaltype";
	}
	public static String GetListJsonName() {
		return "generaltypes";
	}
	/**
	 * Must match a field name here, which is typeID, and be the first key of every list element.
	 */
	public static String GetUniqueFiledName() {
		return "typeID";
	}
}
