/*
 * Service that binds nothing and holds the app-wide DownloadManager in a static field, created on
 * first use by getDownloadManager.
 */
package com.melnenex.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.melnenex.util.DownloadManager;

/**
 * 下载服务，持有全应用唯一的DownloadManager
 */
public class DownloadService extends Service {

	private static DownloadManager downloadManager;

	public static DownloadManager getDownloadManager(Context appContext) {
		// Only the first call's context is used; later calls get the same manager whatever context
		// they pass.
		if (downloadManager == null) {
			downloadManager = new DownloadManager(appContext);
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
