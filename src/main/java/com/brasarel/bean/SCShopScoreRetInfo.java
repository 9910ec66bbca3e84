/*
 * Holds the score summary for one shop: its ID, average score, number of scores and the date of
 * the last score. Every field starts null and is read or written only through its getter and
 * setter.
 */
package com.brasarel.bean;

import java.util.Date;

public class SCShopScoreRetInfo {
	//1、商户ID
	private Long shopID = null;
	//2、平均得分
	private Double averageScore = null;
	//3、被评分的次数
	private Integer scoreCount = null;
	//4、评分最后更新日期
	private Date lastScoreDate = null;
	
	/**
	 * @return 1、商户ID
	 */
	public Long getShopID() {
		return shopID;
	}

	/**
	 * @param 1、商户ID
	 */
	public void setShopID(Long shopID) {
		this.shopID = shopID;
	}

	/**
	 * @return 2、平均得分
	 */
	public Double getAverageScore() {
		return averageScore;
	}

	/**
	 * @param 2、平均得分
	 */
	public void setAverageScore(Double averageScore) {
		this.averageScore = averageScore;
	}

	/**
	 * @return 3、被评分的次数
	 */
	public Integer getScoreCount() {
		return scoreCount;
	}

	/**
	 * @param 3、被评分的次数
	 */
	public void setScoreCount(Integer scoreCount) {
		this.scoreCount = scoreCount;
	}
	
	/**
	 * @return 4、评分最后更新日期
	 */
	public Date getLastScoreDate() {
		return lastScoreDate;
	}
	
	/**
	 * @param 4、评分最后更新日期
	 */
	public void setLastScoreDate(Date lastScoreDate) {
		this.lastScoreDate = lastScoreDate;
	}
	
	/*
	 * 取得本对象对应的JSON对象名
	 */
	public static String GetJsonName() {
		// This class defines no list JSON name or unique-field name, only this key for a single
		// object.
		return "shopscoreret";
	}
}
