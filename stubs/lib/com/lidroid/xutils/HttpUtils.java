// Stand-in for the xUtils library's HttpUtils (com.lidroid.xutils): downloads only.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts downloads on a pool of three worker threads; the rest wait their turn.
 */
public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/**
	 * @param autoResume go on from the end of an existing file
	 * @param autoRename not done here: the file keeps the target name (the app passes false)
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, callback);
		EXECUTOR.execute(handler);
		return handler;
	}
}
