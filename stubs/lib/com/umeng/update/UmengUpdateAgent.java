// Stand-in for the update SDK's UmengUpdateAgent (com.umeng.update): asks the update service.
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update service for the latest version on a background thread, compares it with the
 * app's versionCode and tells the listener on the main thread. A newer version is also shown in
 * a toast, in place of the update dialog.
 */
public class UmengUpdateAgent {
	private static final String URL_LATEST = "http://update.example/update/latest";
	private static final int STATUS_YES = 0, STATUS_NO = 1, STATUS_NO_WIFI = 2, STATUS_TIMEOUT = 3;

	private static boolean onlyWifi = true;
	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean only) {
		onlyWifi = only;
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	/** Checks unless only-wifi is on and the network is not wifi. */
	public static void update(Context context) {
		if (onlyWifi && !isWifi(context)) {
			report(context, STATUS_NO_WIFI, null);
			return;
		}
		check(context);
	}

	/** Checks whatever the network. */
	public static void forceUpdate(Context context) {
		check(context);
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static void check(final Context context) {
		new Thread() {
			public void run() {
				try {
					int current = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode;
					HttpURLConnection conn = (HttpURLConnection) new URL(URL_LATEST).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1)
						out.write(buf, 0, n);
					in.close();
					conn.disconnect();
					JSONObject json = new JSONObject(out.toString("UTF-8"));
					if (json.getInt("code") != 0)
						throw new Exception(json.optString("message"));
					boolean newer = json.getInt("versionCode") > current;
					report(context, newer ? STATUS_YES : STATUS_NO, new UpdateResponse(
							json.optString("versionName"), json.optString("updateLog")));
				} catch (Exception e) {
					report(context, STATUS_TIMEOUT, null);
				}
			}
		}.start();
	}

	private static void report(final Context context, final int status, final UpdateResponse info) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (status == STATUS_YES)
					Toast.makeText(context, "发现新版本 " + info.version + "\n" + info.updateLog,
							Toast.LENGTH_LONG).show();
				if (listener != null)
					listener.onUpdateReturned(status, info);
			}
		});
	}
}
