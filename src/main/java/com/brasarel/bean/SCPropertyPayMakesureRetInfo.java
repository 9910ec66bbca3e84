/*
 * Holds the order number and trade status returned by a payment confirmation, under a
 * single-object JSON label.
 */
package com.brasarel.bean;

/**
 * 物业费支付确认的返回：订单号与交易状态。
 */
public class SCPropertyPayMakesureRetInfo {
	private String orderID;
	private Integer tradeStatus;
	
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
	public void setTradeStatus(Integer tradeStatus) {
		this.tradeStatus = tradeStatus;
	}
	
	public static String GetJsonName() {
		return "proppaymakesureret";
	}
}
