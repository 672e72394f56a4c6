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
		ConnectivityManager manager = (ConnectivityManager) App.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
