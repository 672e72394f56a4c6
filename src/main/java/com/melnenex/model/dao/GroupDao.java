/*
 * Singleton that posts group requests through LoadDataUtil: group info and members by groupkey,
 * and the current user's groups.
 */
package com.melnenex.model.dao;

import com.loopj.android.http.RequestParams;
import com.melnenex.config.App;
import com.melnenex.handler.HandlerDao;
import com.melnenex.util.LoadDataUtil;

/**
 * 群聊的操作
 */
public class GroupDao {

	private GroupDao() {
	}

	private static class GroupDaoHolder {
		private static final GroupDao groupDao = new GroupDao();
	}

	public static GroupDao getInstance() {
		return GroupDaoHolder.groupDao;
	}

	/**
	 * 获取群信息
	 */
	public void getGroupInfo(String groupkey, HandlerDao handler) {
		RequestParams params = new RequestParams();
		params.put("groupkey", groupkey);
		// getGroupInfo and getGroupUsers send the same groupkey parameter to different endpoints.
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/group/getInfo", params, handler);
	}

	/**
	 * 获取群用户列表
	 */
	public void getGroupUsers(String groupkey, HandlerDao handler) {
		RequestParams params = new RequestParams();
		params.put("groupkey", groupkey);
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/group/getUser", params, handler);
	}

	/**
	 * 获取我的群列表
	 */
	public void getMyGroups(String groupkeys, HandlerDao handler) {
		RequestParams params = new RequestParams();
		// Needs a current user, because nothing catches a failure from App.getCurrentUser();
		// groupkeys is sent as the single string given.
		params.put("userkey", App.getCurrentUser().getUserkey());
		params.put("groupkeys", groupkeys);
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/group/getFavor", params, handler);
	}
}
