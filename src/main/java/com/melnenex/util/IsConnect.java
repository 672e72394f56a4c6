/*
 * Reports whether a network is available by asking ConnectionUtil, built on the application
 * context.
 */
package com.melnenex.util;

import com.melnenex.config.App;

/**
 * 网络状态
 */
public class IsConnect {

	/** 是否有可用网络 */
	public static boolean isNetworkConnected() {
		return new ConnectionUtil(App.getContext()).isConnection();
	}
}
