/*
 * Shared integer constants: three order type codes tagged for Alipay payments (property pay,
 * recharge and cheap), and limits such as the maximum attachment count and list page sizes.
 */
package com.brasarel.bean;

public class SCCommonParam {

	public static final int ALIPAY_ORDER_TYPE_PROPERTYPAY     = 1;
	public static final int ALIPAY_ORDER_TYPE_RECHARGE        = 2;
	public static final int ALIPAY_ORDER_TYPE_CHEAP           = 3;

	
	public static final int COMMON_PARAM_MAX_ATTACHCOUNT     = 5;
	/**
	 * Page sizes are item counts per page: communities use 30, pay records use 10 and the rest use
	 * 15.
	 */
	public static final int COMMON_PARAM_POSTCOUNT_PERPAGE   = 15;
	public static final int COMMON_PARAM_THREADCOUNT_PERPAGE = 15;
	public static final int COMMON_PARAM_PRAISEUSERCOUNT_PERPAGE = 15;
	public static final int COMMON_PARAM_APPLICANTCOUNT_PERPAGE  = 15;
	public static final int COMMON_PARAM_COMMUNITYCOUNT_PERPAGE  = 30;
	public static final int COMMON_PARAM_PAYRECORDCOUNT_PERPAGE  = 10;
}
