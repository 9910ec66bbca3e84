/*
 * Mutable holder for a banner record made of two Long ids, an image path, an Integer index, a
 * parameter string and a Long version, plus static methods returning fixed key strings.
 */
package com.brasarel.bean;

public class SCBannerInfo {
	public static final int BANNER_TYPE_LINKURL = 101;
	private Long bannerID;
	private Long commuID;
	private String imgPath;
	private Integer index;
	private String param;
	private Long version;
	
	public Long getBannerID() {
		return bannerID;
	}
	public void setBannerID(Long bannerID) {
		this.bannerID = bannerID;
	}
	public Long getCommuID() {
		return commuID;
	}
	public void setCommuID(Long commuID) {
		this.commuID = commuID;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public Integer getIndex() {
		return index;
	}
	public void setIndex(Integer index) {
		this.index = index;
	}
	public String getParam() {
		return param;
	}
	public void setParam(String param) {
		this.param = param;
	}
	public Long getVersion() {
		return version;
	}
	public void setVersion(Long version) {
		this.version = version;
	}
	/**
	 * Returns the text "bannerID"; the compiler does not link this string to the field, so
	 * renaming bannerID leaves it stale.
	 */
	public static String GetUniqueFiledName() {
		return "bannerID";
	}
	public static String GetJsonName() {
		return "banner";
	}
	/**
	 * The list key is the single key "banner" with a trailing s.
	 */
	public static String GetListJsonName() {
		return "banners";
	}
	
}
