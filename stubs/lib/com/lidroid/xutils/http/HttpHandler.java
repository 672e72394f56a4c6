// Stand-in for the xUtils library's HttpHandler (com.lidroid.xutils.http): one file download.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file when run (on a worker thread), resuming with a Range header when
 * the file exists and autoResume is set. The callback hears onStart, onLoading, then onSuccess or
 * onFailure on the main thread; cancel stops the download and calls onCancelled at once.
 */
public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private final String url;
	private final String target;
	private final boolean autoResume;
	private final RequestCallBack<T> callback;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;
	private boolean done;

	public HttpHandler(String url, String target, boolean autoResume, RequestCallBack<T> callback) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.callback = callback;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callback;
	}

	/** Stops a download that has not finished; call on the main thread. */
	public void cancel() {
		if (cancelled || done)
			return;
		cancelled = true;
		callback.onCancelled();
	}

	public void run() {
		if (cancelled)
			return;
		deliver(State.STARTED, 0, 0, null, null);
		File file = new File(target);
		long current = 0;
		long total = -1;
		try {
			long have = autoResume && file.exists() ? file.length() : 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (have > 0)
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			int code = conn.getResponseCode();
			if (cancelled) {
				conn.disconnect();
				return;
			}
			if (code >= 300) {
				String message = code + " " + conn.getResponseMessage();
				conn.disconnect();
				throw new HttpException(message, null);
			}
			if (code != 206)
				have = 0;
			long length = conn.getContentLengthLong();
			total = length < 0 ? -1 : have + length;
			current = have;
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, have > 0);
			try {
				byte[] buf = new byte[8192];
				long last = 0;
				int n;
				while (!cancelled && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					if (System.currentTimeMillis() - last > 300) {
						last = System.currentTimeMillis();
						deliver(State.LOADING, total, current, null, null);
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			if (cancelled)
				return;
			deliver(State.LOADING, total < 0 ? current : total, current, null, null);
			deliver(State.SUCCESS, 0, 0, file, null);
		} catch (Exception e) {
			deliver(State.FAILURE, 0, 0, null, e instanceof HttpException ? (HttpException) e
					: new HttpException(e.toString(), e));
		}
	}

	/** Calls the callback on the main thread unless cancelled before. */
	private void deliver(final State state, final long total, final long current, final File file,
			final HttpException error) {
		main.post(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				if (cancelled)
					return;
				switch (state) {
				case STARTED:
					callback.onStart();
					break;
				case LOADING:
					callback.onLoading(total, current, false);
					break;
				case SUCCESS:
					done = true;
					callback.onSuccess(new ResponseInfo<T>((T) file));
					break;
				default:
					done = true;
					callback.onFailure(error, error.getMessage());
				}
			}
		});
	}
}
