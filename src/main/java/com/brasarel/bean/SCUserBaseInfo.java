/*
 * Holds one user account record: identity, login fields, place details, role type, head picture
 * and status values. Getters and setters move each field in and out on its own, with no checks and
 * null for anything unset. Constants give the numeric codes for gender and user type and a
 * nickname length limit, but no method here applies them. The class is Serializable, so an
 * instance can be written by Java object serialization.
 */
package com.brasarel.bean;

import java.io.Serializable;
import java.util.Date;

public class SCUserBaseInfo implements Serializable {
	/**
	 * Fixing serialVersionUID at 1 keeps streams compatible across edits to the class. A changed
	 * value makes earlier serialized instances fail to read back with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Gender codes start at 1, so a null or 0 gender matches none of them. setGender stores any
	 * Integer without comparing it to these codes.
	 */
	public final static int USER_GENDER_SECRET = 1;
	public final static int USER_GENDER_MALE = 2;
	public final static int USER_GENDER_FEMALE = 3;

	/**
	 * User type codes have gaps: 1 and 2, then 101, 201 and 301. A range test such as type greater
	 * than 2 would therefore group the three higher codes together. No method in this class does
	 * so.
	 */
	public final static int USER_TYPE_GUEST = 1;
	public final static int USER_TYPE_OWNER = 2;
	public final static int USER_TYPE_ESTATE_MANAGER = 101;
	public final static int USER_TYPE_COMPANY_MANAGER = 201;
	public final static int USER_TYPE_SUPERMANAGER = 301;

	/**
	 * The limit is a bare number of 14. setAlias stores a string of any length, so any caller that
	 * relies on the limit has to check the length itself.
	 */
	public final static int NICKNAME_MAX_LENGTH = 14;
	
	/**
	 * Every instance field is non-transient, so each one is written when the object is serialized,
	 * psw and pswSalt included.
	 */
	private Long userid;
	private String alias;
	private String phone;
	private String psw;
	private String pswSalt;
	private Date regdt;
	private String device;

	private Long userRoomID;
	private String userRoomDesc;
	private Integer gender;
	private Long commuID;
	private String commuName;
	private Integer type;
	private String headPath;
	private Long propertyID;
	private String propCompanyName;
	private Integer isDeleted;
	private String remainChange;
	private Integer haveWithdrawPsw;
	
	public Long getUserid() {
		return userid;
	}
	/**
	 * Setters assign directly. setRegdt keeps the caller's Date object itself, so a later change
	 * to that Date shows through getRegdt.
	 */
	public void setUserid(Long userid) {
		this.userid = userid;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPsw() {
		return psw;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}
	public String getPswSalt() {
		return pswSalt;
	}
	public void setPswSalt(String pswSalt) {
		this.pswSalt = pswSalt;
	}
	public Date getRegdt() {
		return regdt;
	}
	public void setRegdt(Date regdt) {
		this.regdt = regdt;
	}
	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device = device;
	}
	public Long getUserRoomID() {
		return userRoomID;
	}
	public void setUserRoomID(Long userRoomID) {
		this.userRoomID = userRoomID;
	}
	public String getUserRoomDesc() {
		return userRoomDesc;
	}
	public void setUserRoomDesc(String userRoomDesc) {
		this.userRoomDesc = userRoomDesc;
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
	public Integer getGender() {
		return gender;
	}
	public void setGender(Integer gender) {
		this.gender = gender;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public String getHeadPath() {
		return headPath;
	}
	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}
	public Long getPropertyID() {
		return propertyID;
	}
	public void setPropertyID(Long propertyID) {
		this.propertyID = propertyID;
	}
	public String getPropCompanyName() {
		return propCompanyName;
	}
	public void setPropCompanyName(String propCompanyName) {
		this.propCompanyName = propCompanyName;
	}
	public Integer getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(Integer isDeleted) {
		this.isDeleted = isDeleted;
	}
	public String getRemainChange() {
		return remainChange;
	}
	public void setRemainChange(String remainChange) {
		this.remainChange = remainChange;
	}
	public Integer getHaveWithdrawPsw() {
		return haveWithdrawPsw;
	}
	public void setHaveWithdrawPsw(Integer haveWithdrawPsw) {
		this.haveWithdrawPsw = haveWithdrawPsw;
	}
	public static String GetJsonName() {
		return "user";
	}
	
	public static String GetListJsonName() {
		return "users";
	}
	
	/**
	 * The returned text matches the field name userid in its exact lower-case spelling. It differs
	 * from the userID spelling used by SCUserOperateRetInfo.
	 */
	public static String GetUniqueFiledName() {
		return "userid";
	}
}
