// Plain stand-in for the Weibo share SDK (com.sina.weibo.sdk): only the members this app calls; it reaches no service.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean registerApp();

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);

	/** Delivers a response carried by the intent to the handler; false if the intent carries none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

	/** Records the request and answers it by starting the app's .wbapi.WBEntryActivity with a response. */
	boolean sendRequest(BaseRequest request);
}
