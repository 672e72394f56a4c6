// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob.chat;

import com.easemob.EMValueCallBack;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * Lists the logged-in user's groups from the chat service on a background thread.
	 */
	public void asyncGetGroupsFromServer(final EMValueCallBack<List<EMGroup>> callback) {
		new Thread(new Runnable() {
			public void run() {
				List<EMGroup> groups = new ArrayList<EMGroup>();
				try {
					String token = EMChatManager.getInstance().token;
					JSONArray a = EMChatManager.request("groups?token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8"),
							null, null).getJSONArray("groups");
					for (int i = 0; i < a.length(); i++) {
						JSONObject g = a.getJSONObject(i);
						groups.add(new EMGroup(g.optString("id")));
					}
				} catch (EaseMobException e) {
					callback.onError(e.getErrorCode(), e.getMessage());
					return;
				} catch (Exception e) {
					callback.onError(-1, e.toString());
					return;
				}
				callback.onSuccess(groups);
			}
		}).start();
	}
}
