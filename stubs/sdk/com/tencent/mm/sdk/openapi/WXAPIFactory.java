// Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): only the members this app calls; it reaches no service.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	private static final String EXTRA_ERRCODE = "wxstandin_errcode";
	private static final String EXTRA_TRANSACTION = "wxstandin_transaction";

	/** The last request sent through any stand-in API, for tests to inspect. */
	public static BaseReq lastSentReq = null;
	/** The errCode of the response the next sendReq hands back; a test may set it. */
	public static int nextRespErrCode = BaseResp.ErrCode.ERR_OK;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		final Context appContext = context.getApplicationContext();
		return new IWXAPI() {
			@Override
			public boolean registerApp(String strAppId) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (null == intent || !intent.hasExtra(EXTRA_ERRCODE))
					return false;
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastSentReq = req;
				// The app answers by opening its entry activity with the response, as the real round trip does.
				Intent intent = new Intent();
				intent.setClassName(appContext.getPackageName(), appContext.getPackageName() + ".wxapi.WXEntryActivity");
				intent.putExtra(EXTRA_ERRCODE, nextRespErrCode);
				intent.putExtra(EXTRA_TRANSACTION, req.transaction);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				return true;
			}
		};
	}
}
