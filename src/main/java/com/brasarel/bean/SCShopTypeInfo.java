/*
 * Holds one shop type with its parent link, name and sort index, plus static JSON labels for one
 * type, a list and the key of each list element.
 */
package com.brasarel.bean;

/**
 * 商铺类型信息，通过parentID组成树；顶级类型的parentID为null。
 */
public class SCShopTypeInfo {
	/**
	 * Boxed, so a type without this key stays null; parentID values point at these ids.
	 */
	private Long typeID;
	/**
	 * Boxed so that a top-level type keeps null, which the local table stores as NULL.
	 */
	private Long parentID;
	private String typeName;
	/**
	 * Boxed, so an unset index stays null rather than 0.
	 */
	private Integer typeIndex;
	
	public Long getTypeID() {
		return typeID;
	}
	public void setTypeID(Long typeID) {
		this.typeID = typeID;
	}
	public Long getParentID() {
		return parentID;
	}
	public void setParentID(Long parentID) {
		this.parentID = parentID;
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
	 * Static, so the labels are read without an instance.
	 */
	public static String GetJsonName() {
		return "shoptype";
	}
	public static String GetListJsonName() {
		return "shoptypes";
	}
	/**
	 * Must match a field name here, which is typeID, and be the first key of every list element.
	 */
	public static String GetUniqueFiledName() {
		return "typeID";
	}
}
