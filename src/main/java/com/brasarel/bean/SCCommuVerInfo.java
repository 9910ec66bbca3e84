/*
 * Plain data holder that pairs a community id with a version type and a version value. The two
 * type constants name base info and yellow page, and the identifying field returned for JSON is
 * verType, not commuID.
 */
package com.brasarel.bean;

public class SCCommuVerInfo {

	public static final int COMMUVER_TYPE_BASEINFO   = 1;
	public static final int COMMUVER_TYPE_YELLOWPAGE = 2;

	private Long    commuID;
	private Integer verType;
	private Long    verVal;
	
	
	public Long getCommuID() {
		return commuID;
	}
	public void setCommuID(Long commuID) {
		this.commuID = commuID;
	}
	public Integer getVerType() {
		return verType;
	}
	public void setVerType(Integer verType) {
		this.verType = verType;
	}
	public Long getVerVal() {
		return verVal;
	}
	public void setVerVal(Long verVal) {
		this.verVal = verVal;
	}
	

	public static String GetJsonName()
	{
		return "commuver";
	}
	
	public static String GetListJsonName()
	{
		return "commuvers";
	}
	
	public static String GetUniqueFiledName()
	{
		// Items are told apart by verType, so a list holds at most one meaningful entry per type.
		return "verType";
	}	
}
