// Plain stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): only the members this app calls; it records and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	/**
	 * Both methods are empty here, while Umeng records the session.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
