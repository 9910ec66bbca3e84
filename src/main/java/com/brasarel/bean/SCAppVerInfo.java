/*
 * Mutable holder for one app version entry: an Integer version value, an Integer platform type, a
 * description, a download URL string and an upload Date, with the fixed JSON key "appver".
 */
package com.brasarel.bean;

import java.util.Date;

public class SCAppVerInfo {
	/**
	 * Nothing in this class ties verType to these codes; setVerType accepts any Integer, including
	 * null.
	 */
	public static final int APP_VERINFO_TYPE_ANDROID = 1;
	public static final int APP_VERINFO_TYPE_IOS = 2;
	private Integer verVal;
	private Integer verType;
	private String verDesc;
	private String downloadURL;
	private Date uploadDate;
	
	public Integer getVerVal() {
		return verVal;
	}
	public void setVerVal(Integer verVal) {
		this.verVal = verVal;
	}
	public Integer getVerType() {
		return verType;
	}
	public void setVerType(Integer verType) {
		this.verType = verType;
	}
	public String getVerDesc() {
		return verDesc;
	}
	public void setVerDesc(String verDesc) {
		this.verDesc = verDesc;
	}
	public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
	public Date getUploadDate() {
		return uploadDate;
	}
	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}
	public static String GetJsonName() {
		return "appver";
	}
	
}
