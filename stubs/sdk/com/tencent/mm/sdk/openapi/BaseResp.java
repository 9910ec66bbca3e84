// Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): only the members this app calls; it reaches no service.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public static class ErrCode {
		public static final int ERR_OK = 0;
		/**
		 * These codes differ from the WeChat SDK, which uses -2 for user cancel and -4 for auth
		 * denied.
		 */
		public static final int ERR_USER_CANCEL = 1;
		public static final int ERR_AUTH_DENIED = 2;
	}

	public int errCode;
}
