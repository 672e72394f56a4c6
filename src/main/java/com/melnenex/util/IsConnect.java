package com.melnenex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnenex.config.App;

/**
 * 网络状态
 */
public class IsConnect {

	/** 是否有可用网络 */
	public static boolean isNetworkConnected() {
		NetworkInfo info = getManager().getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 当前是否用的wifi */
	public static boolean isWifiConnected() {
		NetworkInfo info = getManager().getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static ConnectivityManager getManager() {
		return (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
