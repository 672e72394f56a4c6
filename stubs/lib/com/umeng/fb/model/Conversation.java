// Stand-in for the feedback SDK's Conversation (com.umeng.fb.model): talks to the feedback service.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The user's and the developers' replies. sync sends the unsent user replies and fetches the
 * developer replies for this install's uid, on a background thread, then tells the listener on
 * the main thread.
 */
public class Conversation {
	private static final String SERVICE = "http://feedback.example/feedback/";
	private final Context context;
	private final List<Reply> replies = new ArrayList<Reply>();
	private int devCount;

	public Conversation(Context context) {
		this.context = context;
	}

	public void addUserReply(String content) {
		synchronized (replies) {
			replies.add(new Reply(content));
		}
	}

	public void sync(final SyncListener listener) {
		new Thread() {
			public void run() {
				final List<Reply> sent = new ArrayList<Reply>();
				final List<DevReply> received = new ArrayList<DevReply>();
				try {
					String uid = uid();
					List<Reply> unsent = new ArrayList<Reply>();
					synchronized (replies) {
						for (Reply r : replies)
							if (!r.sent)
								unsent.add(r);
					}
					for (Reply r : unsent) {
						request(SERVICE + "send", "uid=" + URLEncoder.encode(uid, "UTF-8")
								+ "&content=" + URLEncoder.encode(r.content, "UTF-8"));
						r.sent = true;
						sent.add(r);
					}
					JSONArray list = request(SERVICE + "replies?uid=" + URLEncoder.encode(uid, "UTF-8"),
							null).getJSONArray("replies");
					synchronized (replies) {
						for (int i = devCount; i < list.length(); i++) {
							JSONObject o = list.getJSONObject(i);
							DevReply d = new DevReply(o.getString("content"));
							replies.add(d);
							received.add(d);
						}
						devCount = Math.max(devCount, list.length());
					}
				} catch (Exception e) {
					Log.w("Conversation", "sync failed", e);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onSendUserReply(sent);
						listener.onReceiveDevReply(received);
					}
				});
			}
		}.start();
	}

	/** A stable id for this install, made once. */
	private String uid() {
		SharedPreferences sp = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
		String uid = sp.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			sp.edit().putString("uid", uid).commit();
		}
		return uid;
	}

	/** GET, or POST of the form when given; the answer must have code 0. */
	private static JSONObject request(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1)
			buf.write(b, 0, n);
		in.close();
		conn.disconnect();
		JSONObject json = new JSONObject(buf.toString("UTF-8"));
		if (json.getInt("code") != 0)
			throw new Exception(json.optString("message"));
		return json;
	}

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> replies);

		void onSendUserReply(List<Reply> replies);
	}
}
