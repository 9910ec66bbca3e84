/*
 * Plain data holder for an order reply. It carries the requested and actual buy counts, the total
 * bought so far, an integer empty flag, the order id, and the fee and wallet amounts as strings.
 * Unlike the other beans here, it has a JSON key name but no list key and no identifying-field
 * method.
 */
package com.brasarel.bean;

public class SCCheapOrderRetInfo {

	private Long     userID;
	private Long     cheapID;
	private Integer  buyCount;
	/**
	 * realBuyCount is kept apart from buyCount, so the two may differ, and nothing here relates
	 * them.
	 */
	private Integer  realBuyCount;
	private Integer  totalBoughtCount;
	/**
	 * isEmpty is an Integer flag and is null when unset.
	 */
	private Integer  isEmpty;
	private Long     orderID;
	private String   totalFee;
	private String   walletPay;
	
	public Long getUserID() {
		return userID;
	}


	public void setUserID(Long userID) {
		this.userID = userID;
	}


	public Long getCheapID() {
		return cheapID;
	}


	public void setCheapID(Long cheapID) {
		this.cheapID = cheapID;
	}


	public Integer getBuyCount() {
		return buyCount;
	}


	public void setBuyCount(Integer buyCount) {
		this.buyCount = buyCount;
	}


	public Integer getRealBuyCount() {
		return realBuyCount;
	}


	public void setRealBuyCount(Integer realBuyCount) {
		this.realBuyCount = realBuyCount;
	}


	public Integer getTotalBoughtCount() {
		return totalBoughtCount;
	}


	public void setTotalBoughtCount(Integer totalBoughtCount) {
		this.totalBoughtCount = totalBoughtCount;
	}


	public Integer getIsEmpty() {
		return isEmpty;
	}


	public void setIsEmpty(Integer isEmpty) {
		this.isEmpty = isEmpty;
	}


	public Long getOrderID() {
		return orderID;
	}


	public void setOrderID(Long orderID) {
		this.orderID = orderID;
	}


	public String getTotalFee() {
		return totalFee;
	}


	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}


	public String getWalletPay() {
		return walletPay;
	}


	public void setWalletPay(String walletPay) {
		this.walletPay = walletPay;
	}


	public static String GetJsonName()
	{
		return "cheaporderret";
	}
}
