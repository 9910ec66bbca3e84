/*
 * Defines the shared integer error codes as public compile-time constants, so code can return or
 * compare a single int instead of text. Every code is negative. The general codes run from -1 down
 * to -98 with no gaps or repeats. A separate block holds -900 to -902. The class keeps no state
 * and has no methods. Java inlines each value into the code that reads it when that code is
 * compiled, so changing a number needs those callers recompiled too.
 */
package com.brasarel.bean;

/**
 * <p>使用统一错误码</p>
 */
public class SCErrorCode
{	
	// 返回错误码	
	public final static int SC_ERROR_UNKNOWN = -1;
	/**
	 * From -1 onward, each code is one less than the one before. A new general code should take
	 * the next free value, -99. Reusing a number would make two failures look the same to any
	 * caller that compares ints.
	 */
	public final static int SC_ERROR_PARAM = -2;		
	public final static int SC_ERROR_INSERTUSER = -3;		
	public final static int SC_ERROR_NOUSER_INVALIDPSW = -4;		
	public final static int SC_ERROR_FAIL_CHANGEPSW = -5;		
	public final static int SC_ERROR_NUMBER_OCCUPIED = -6;		
	public final static int SC_ERROR_FAIL_ADDUSERTODB = -7;		
	/**
	 * These are plain ints, not an enum, so the compiler cannot stop an undefined value from being
	 * passed around. A switch over them should keep a default branch.
	 */
	public final static int SC_ERROR_FAIL_GETROOMINFO = -8;
	public final static int SC_ERROR_FAIL_GETROOMOWNER = -9;
	public final static int SC_ERROR_FAIL_VERIFYROOM = -10;
	public final static int SC_ERROR_FAIL_ADDUSERTOOPENFIRE = -11;
	public final static int SC_ERROR_FAIL_ADDROOMUSER = -12;	
	public final static int SC_ERROR_NICKNAME_OCCUPIED = -13;
	public final static int SC_ERROR_NOUSER = -14;
	public final static int SC_ERROR_FAIL_ENCRYPTPSW = -15;
	public final static int SC_ERROR_FAIL_INSERTTHREAD = -16;
	public final static int SC_ERROR_FAIL_CONTENT = -17;
	public final static int SC_ERROR_FAIL_INSERTPOST = -18;
	public final static int SC_ERROR_FAIL_PRAISED = -19;
	public final static int SC_ERROR_FAIL_INSERT_PRAISEUSER = -20;
	public final static int SC_ERROR_FAIL_UPDATE_THREADPRAISE = -21;
	public final static int SC_ERROR_FAIL_UPDATE_THREADCOMMENT = -22;
	public final static int SC_ERROR_FAIL_GET_POSTCOUNT = -23;
	public final static int SC_ERROR_FAIL_UPDATE_POSTREPLYINFO = -24;
	public final static int SC_ERROR_FAIL_CREATETHUMBBITMAP = -25;
	public final static int SC_ERROR_FAIL_CREATEBROWSEBITMAP = -26;
	public final static int SC_ERROR_FAIL_INSERTATTACH = -27;
	/**
	 * Other code refers to these constants by name as written. Renaming one breaks every reference
	 * at compile time. Renumbering one silently changes the value callers send and compare.
	 */
	public final static int SC_ERROR_FAILE_GETOWNROOM = -28;
	public final static int SC_ERROR_FAIL_INSERTSERVCIE = -29;
	public final static int SC_ERROR_FAIL_UPDATE_SERVCIEPRAISE = -30;
	public final static int SC_ERROR_FAIL_UPDATE_COMMENT = -31;
	public final static int SC_ERROR_FAIL_SCORED = -32;
	public final static int SC_ERROR_FAIL_UPDATESCORE = -33;
	public final static int SC_ERROR_FAIL_FULL_ACTIVITY = -34;
	public final static int SC_ERROR_FAIL_EXPIRED_ACTIVITY = -35;
	public final static int SC_ERROR_FAIL_INSERT_APPLICANT = -36;
	public final static int SC_ERROR_FAIL_UPDATE_APPLYINFO = -37;
	public final static int SC_ERROR_FAIL_DELETE_APPLICANT = -38;
	public final static int SC_ERROR_FAIL_UPDATE_USERINFO = -39;
	public final static int SC_ERROR_FAIL_BITMAPSIZE_SMALL = -40;
	public final static int SC_ERROR_FAIL_NOATTACH = -41;
	public final static int SC_ERROR_FAIL_SCORED_THISMONTH = -42;
	public final static int SC_ERROR_FAIL_BEYONDCOMMENT_THISMONTH = -43;
	public final static int SC_ERROR_FAIL_OUT_OF_STOCK = -44;
	public final static int SC_ERROR_FAIL_BEYOND_LIMIT = -45;
	public final static int SC_ERROR_FAIL_CANNOT_BUY = -46;
	public final static int SC_ERROR_FAIL_DIDNOT_STARTBUY = -47;
	public final static int SC_ERROR_FAIL_BUYDATE_EXPIRED = -48;
	public final static int SC_ERROR_FAIL_STOCK_NOTENOUGH = -49;
	public final static int SC_ERROR_FAIL_LIMIT_BUY = -50;
	public final static int SC_ERROR_FAIL_CANNOT_CANCLE_DELIVERED = -51;
	public final static int SC_ERROR_FAIL_UPDATEINFO = -52;
	public final static int SC_ERROR_FAIL_INSERTINFO = -53;
	public final static int SC_ERROR_FAIL_GETSNAPSHOT = -54;
	public final static int SC_ERROR_FAIL_INSERTUSERACTINFO = -55;
	public final static int SC_ERROR_FAIL_REFUSED_APPLY = -56;
	public final static int SC_ERROR_FAIL_EXIT_ACTIVITY = -57;
	/**
	 * Every value here is below zero, so a test such as result < 0 catches any code in this class.
	 * A method can then return these codes alongside zero or positive success results without a
	 * wrapper type.
	 */
	public final static int SC_ERROR_FAIL_TIMESTAMP_CHECK = -58;
	public final static int SC_ERROR_FAIL_FEE_CHECK = -59;
	public final static int SC_ERROR_FAIL_CREATE_TRADE = -60;
	public final static int SC_ERROR_FAIL_TRADE_ITEM_SUBMITTED = -61;
	public final static int SC_ERROR_FAIL_TRADE_ITEM_PAID = -62;
	public final static int SC_ERROR_FAIL_CANCEL_ORDER = -63;
	public final static int SC_ERROR_FAIL_GET_STATUS = -64;
	public final static int SC_ERROR_FAIL_CANNOT_CANCEL_STATUS = -65;
	public final static int SC_ERROR_FAIL_NO_STATUS_CHANGED = -66;
	public final static int SC_ERROR_FAIL_DELPOST = -67;
	public final static int SC_ERROR_FAIL_INSERT_ADMIN_OPTION = -68;
	public final static int SC_ERROR_FAIL_FORBADE = -69;
	public final static int SC_ERROR_NO_RELATIVE_FORBID_INFO = -70;
	public final static int SC_ERROR_NO_USED_DEVICE = -71;
	public final static int SC_ERROR_FAIL_GETINFO = -72;
	public final static int SC_ERROR_FAIL_POLLED = -73;
	public final static int SC_ERROR_FAIL_INSERT_POLLUSER = -74;
	public final static int SC_ERROR_FAIL_UPDATE_THREADPOLL = -75;
	public final static int SC_ERROR_FAIL_POLL_EXPIRED = -76;
	public final static int SC_ERROR_FAIL_GET_SMS_VERIFYCODE = -77;
	public final static int SC_ERROR_FAIL_EVALUATED = -78;
	public final static int SC_ERROR_FAIL_INSERT_EVALUATEEUSER = -79;
	public final static int SC_ERROR_FAIL_UPDATE_EVALUATE = -80;
	public final static int SC_ERROR_FAIL_INSERTSECRETHEAD = -81;
	public final static int SC_ERROR_FAIL_UPDATE_SECRETCOMMENT = -82;
	public final static int SC_ERROR_FAIL_ROOMBINDED = -83;
	public final static int SC_ERROR_FAIL_INSERTFRIEND = -84;
	public final static int SC_ERROR_FAIL_HAVEMAXFRIENDCOUNT = -85;
	public final static int SC_ERROR_FAIL_DELETEINFO = -86;
	public final static int SC_ERROR_FAIL_EXISTEDFRIEND = -87;	
	public final static int SC_ERROR_FAIL_BEYOND_MAXSTICKCOUNT = -88;
	public final static int SC_ERROR_NEED_PLACE_A_NEW_ORDER = -89;
	/**
	 * The documented codes that follow continue directly from this value, so the general range
	 * stays without gaps down to -98.
	 */
	public final static int SC_ERROR_UNKNOW_ORDER_TYPE = -90;
	/**<p>昵称不合法</p>**/
	public final static int SC_ERROR_NICKNAME_INVALID = -91;
	/**<p>已经申请</p>**/
	public final static int SC_ERROR_FAIL_APPLIED = -92;
	/**<p>更新申请信息</p>**/
	public final static int SC_ERROR_FAIL_UPDATE_THREADAPPLY = -93;
	/**<p>结束下单</p>**/
	public final static int SC_ERROR_FAIL_CLOSETHREAD = -94;	
	/**<p>相同的状态</p>**/
	public final static int SC_ERROR_SAME_STATUS = -95;
	/**<p>支付超时</p>**/
	public final static int SC_ERROR_PAY_TIMEOUT = -96;
	/**<p>无效的订单状态</p>**/
	public final static int SC_ERROR_INVALID_TRADESTATUS = -97;
	/**<p>没有足够的找零</p>**/
	public final static int SC_ERROR_REMAINCHANGE_NOTENOUGH = -98;
	
	// 服务器操作失败  安全性验证错误
	public final static int SC_ERROR_NOT_LOGIN = -900;
	/**
	 * The general range ends at -98, so a check such as code <= -900 separates this request-level
	 * block from all general codes. For example, -901 passes that check while -98 does not.
	 */
	public final static int SC_ERROR_INSUFFICIENT_PERMISSIONS = -901;//权限不足，拒绝访问
	/**
	 * This is the last code defined. It sits at the far end of the -900 block, next to -901,
	 * following the same one-step spacing as the general range.
	 */
	public final static int SC_ERROR_REQUEST_INVALID = -902;//非法的请求方式
}
