/*
 * Holds the order number and amount returned by a pre-payment request, both as text, under a
 * single-object JSON label with no list form.
 */
package com.brasarel.bean;

/**
 * 物业费预支付（生成订单）的返回：订单号与应付总额。
 */
public class SCPropertyPayPreRetInfo {
	/**
	 * Text, like SCPropertyPayRecord.orderID; the order URLs take it with %s.
	 */
	private String orderID;
	/**
	 * The amount is kept as text and not parsed here.
	 */
	private String totalFee;
	
	public String getOrderID() {
		return orderID;
	}
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
	public String getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}
	
	public static String GetJsonName() {
		return "proppaypreret";
	}
}
