/*
 * Holds a shop's description and its joined picture path string under a single-object JSON label;
 * no list label or key is defined.
 */
package com.brasarel.bean;

/**
 * 商铺详情。browseAttachAddr 为以@连接的图片相对地址。
 */
public class SCShopDetailInfo {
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
		return "shopdetail";
	}
}
