// Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): only the members this app calls; it reaches no service.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
