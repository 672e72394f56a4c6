/*
 * Singleton that adds or removes a course in the current user's favourites and fetches the
 * favourite list, posting through LoadDataUtil.
 */
package com.melnenex.model.dao;

import com.loopj.android.http.RequestParams;
import com.melnenex.config.App;
import com.melnenex.handler.HandlerDao;
import com.melnenex.util.LoadDataUtil;

/**
 * 关于收藏的操作类
 */
public class CollectDao {

	private CollectDao() {
	}

	private static class CollectDaoHolder {
		private static final CollectDao collectDao = new CollectDao();
	}

	public static CollectDao getInstance() {
		return CollectDaoHolder.collectDao;
	}

	/*
	 * type 0取消收藏 1收藏
	 */
	public static final int DEL = 0;
	public static final int ADD = 1;

	/**
	 * 收藏接口
	 * 
	 * @param courseid
	 *            课程ID
	 */
	public void setCollect(int type, Long courseid, HandlerDao handler) {
		RequestParams params = new RequestParams();
		// Expects a current user; unlike CourseDao.getCourseDetail, nothing here catches a failure
		// from App.getCurrentUser(), so it reaches the caller.
		params.put("userkey", App.getCurrentUser().getUserkey());
		params.put("type", type);
		params.put("courseid", courseid);
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/learn/setFavor", params, handler);
	}

	/**
	 * 获取收藏课程的列表
	 */
	public void getCollect(HandlerDao handler) {
		RequestParams params = new RequestParams();
		// Has the same current-user requirement as setCollect.
		params.put("userkey", App.getCurrentUser().getUserkey());
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/learn/getFavor", params, handler);
	}

}
