// Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): only the members this app calls; it reaches no service.
package com.tencent.mm.sdk.openapi;

public class ShowMessageFromWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;

		@Override
		public int getType() {
			return 4;
		}
	}
}
