/*
 * Plain data holder for one cheap item. It carries the item's identity, text and icon, its prices,
 * counts for browsing, limit, bought and total stock, the author, the publish, start and end
 * dates, and integer status flags, each behind a getter and setter pair with no checks. Three
 * static methods return the JSON key for one record, the key for a list of them and the name of
 * the identifying property, following the same pattern as the other beans in this package.
 */
package com.brasarel.bean;

import java.util.Date;

public class SCCheapInfo {

	private Long    	cheapID;
	private String      cheapType;
	private String      cheapName;
	private String      cheapDesc;
	private String      cheapIconAddr;
	/**
	 * Prices are kept as strings, so no arithmetic or rounding happens here and any parsing is
	 * left to callers.
	 */
	private String      unitPrice;
	private String      originalPrice;
	/**
	 * All counts and flags are boxed, so an unset value is null rather than 0, and unboxing one
	 * without a null check throws NullPointerException.
	 */
	private Integer   	browseCount;
	private Integer     limitCount;
	private Integer    	boughtCount;
	private Integer    	selfBoughtCount;
	private Integer     totalCount;
	private Long        authorID;
	private Date        publishDate;
	private Date        startDate;
	private Date        endDate;
	private Integer     attachCount;
	/**
	 * expired, emptied, unstarted and isDeleted are stored as Integer rather than boolean, and
	 * this class gives no meaning to particular values.
	 */
	private Integer     expired;
	private Integer     emptied;
	private Integer	    unstarted;
	private Integer  	isDeleted;
	private Integer     cheapRank;
		
	public Long getCheapID() {
		return cheapID;
	}
	public void setCheapID(Long cheapID) {
		this.cheapID = cheapID;
	}
	public String getCheapType() {
		return cheapType;
	}
	public void setCheapType(String cheapType) {
		this.cheapType = cheapType;
	}
	public String getCheapName() {
		return cheapName;
	}
	public void setCheapName(String cheapName) {
		this.cheapName = cheapName;
	}
	public String getCheapDesc() {
		return cheapDesc;
	}
	public void setCheapDesc(String cheapDesc) {
		this.cheapDesc = cheapDesc;
	}
	public String getCheapIconAddr() {
		return cheapIconAddr;
	}
	public void setCheapIconAddr(String cheapIconAddr) {
		this.cheapIconAddr = cheapIconAddr;
	}
	public String getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}
	public String getOriginalPrice() {
		return originalPrice;
	}
	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}
	public Integer getBrowseCount() {
		return browseCount;
	}
	public void setBrowseCount(Integer browseCount) {
		this.browseCount = browseCount;
	}
	public Integer getLimitCount() {
		return limitCount;
	}
	public void setLimitCount(Integer limitCount) {
		this.limitCount = limitCount;
	}
	public Integer getBoughtCount() {
		return boughtCount;
	}
	public void setBoughtCount(Integer boughtCount) {
		this.boughtCount = boughtCount;
	}
	public Integer getSelfBoughtCount() {
		return selfBoughtCount;
	}
	public void setSelfBoughtCount(Integer selfBoughtCount) {
		this.selfBoughtCount = selfBoughtCount;
	}
	public Integer getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
	public Long getAuthorID() {
		return authorID;
	}
	public void setAuthorID(Long authorID) {
		this.authorID = authorID;
	}
	public Date getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public Integer getAttachCount() {
		return attachCount;
	}
	public void setAttachCount(Integer attachCount) {
		this.attachCount = attachCount;
	}
	public Integer getExpired() {
		return expired;
	}
	public void setExpired(Integer expired) {
		this.expired = expired;
	}
	public Integer getEmptied() {
		return emptied;
	}
	public void setEmptied(Integer emptied) {
		this.emptied = emptied;
	}
	public Integer getUnstarted() {
		return unstarted;
	}
	public void setUnstarted(Integer unstarted) {
		this.unstarted = unstarted;
	}
	public Integer getCheapRank() {
		return cheapRank;
	}
	public void setCheapRank(Integer cheapRank) {
		this.cheapRank = cheapRank;
	}
	public Integer getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(Integer isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	/**
	 * Key for a single record; GetListJsonName gives the matching key for a collection.
	 */
	public static String GetJsonName()
	{
		return "cheapinfo";
	}
	
	public static String GetListJsonName()
	{
		return "cheapinfos";
	}
	
	/**
	 * Returns the exact field name cheapID, so it must change together with that field if the
	 * field is renamed.
	 */
	public static String GetUniqueFiledName()
	{
		return "cheapID";
	}
}
