/*
 * Holds an activity's description and its joined picture path string; only a single-object JSON
 * label is defined, with no list label or key.
 */
package com.brasarel.bean;

/**
 * 物业活动详情。browseAttachAddr 为以@连接的图片相对地址。
 */
public class SCPropertyActivityDetailInfo {
	private String description;
	private String browseAttachAddr;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getBrowseAttachAddr() {
		return browseAttachAddr;
	}
	public void setBrowseAttachAddr(String browseAttachAddr) {
		this.browseAttachAddr = browseAttachAddr;
	}
	
	public static String GetJsonName() {
		return "propactivitydetail";
	}
}
