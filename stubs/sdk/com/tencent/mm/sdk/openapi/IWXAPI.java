// Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): only the members this app calls; it reaches no service.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** Delivers a response carried by the intent to the handler; false if the intent carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Records the request and answers it by starting the app's .wxapi.WXEntryActivity with a response. */
	boolean sendReq(BaseReq req);
}
