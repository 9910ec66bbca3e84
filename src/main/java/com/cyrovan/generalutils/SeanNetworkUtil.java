/*
 * Asks the system connectivity service for the active network and reports whether it is connected,
 * and whether it is Wi-Fi.
 */
package com.cyrovan.generalutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers.
 */
public class SeanNetworkUtil
{
	/**
	 * 是否有可用的网络连接。
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may give null, which is reported as no network.
		if (null == cm)
			return false;
		// Null when there is no active network, which the next line turns into false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return null != info && info.isConnected();
	}
	
	/**
	 * 当前网络是否为Wi-Fi。
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == cm)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// All three checks must pass; a connected mobile network gives false.
		return null != info && info.isConnected() && ConnectivityManager.TYPE_WIFI == info.getType();
	}
}
