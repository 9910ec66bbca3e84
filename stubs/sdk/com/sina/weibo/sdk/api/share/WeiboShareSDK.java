// Plain stand-in for the Weibo share SDK (com.sina.weibo.sdk): only the members this app calls; it reaches no service.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
	private static final String EXTRA_ERRCODE = "wbstandin_errcode";

	/** The last request sent through any stand-in API, for tests to inspect. */
	public static BaseRequest lastSentRequest = null;

	/**
	 * appKey is ignored here.
	 */
	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		final Context appContext = context.getApplicationContext();
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
				// The stand-in never needs to download the Weibo client.
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (null == intent || !intent.hasExtra(EXTRA_ERRCODE))
					return false;
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
				handler.onResponse(resp);
				return true;
			}

			@Override
			public boolean sendRequest(BaseRequest request) {
				lastSentRequest = request;
				// The app answers by opening its entry activity with the response, as the real round trip does.
				Intent intent = new Intent();
				intent.setClassName(appContext.getPackageName(), appContext.getPackageName() + ".wbapi.WBEntryActivity");
				intent.putExtra(EXTRA_ERRCODE, 0);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Unlike the Weibo SDK, every request here is answered with errCode 0, so cancel
				// and failure paths never run.
				appContext.startActivity(intent);
				return true;
			}
		};
	}
}
