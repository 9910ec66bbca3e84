// Plain stand-in for the Weibo share SDK (com.sina.weibo.sdk): only the members this app calls; it reaches no service.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	/** 0 OK, 1 cancelled, anything else failed. */
	public int errCode;
}
