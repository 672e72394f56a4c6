/*
 * Singleton that builds request parameters for course lists, details, related courses, search,
 * video URLs and categories, and posts them through LoadDataUtil to the given HandlerDao. Paged
 * calls send a startid together with a fixed length.
 */
package com.melnenex.model.dao;

import com.loopj.android.http.RequestParams;
import com.melnenex.config.App;
import com.melnenex.handler.HandlerDao;
import com.melnenex.util.LoadDataUtil;

/**
 * 提供课程获取的操作方法
 */
public class CourseDao {

	private CourseDao() {
	}

	private static class CourseDaoHolder {
		private static final CourseDao courseDao = new CourseDao();
	}

	public static CourseDao getInstance() {
		return CourseDaoHolder.courseDao;
	}

	/**
	 * Values for the type parameter of getList.
	 */
	public static final Integer HOMEPAGE = 0, RECOMMEND = 1, ALL = 2;
	/**
	 * Page size sent by the paged requests getList and getCourseRel.
	 */
	private static final Integer LENGTH = 10;

	/**
	 * 获取课程列表
	 * 
	 * @param type
	 *            0首页, 1推荐 2全部
	 */
	public void getList(Integer type, Long startid, HandlerDao handler) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("startid", startid);
		params.put("length", LENGTH);
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/course/getList", params, handler);
	}

	/**
	 * 课程的详情信息
	 * 
	 * @param courseid
	 */
	public void getCourseDetail(Long courseid, HandlerDao handler) {
		RequestParams params = new RequestParams();
		params.put("courseid", courseid);
		try {
			// The userkey is optional here: if App.getCurrentUser() fails, the exception is
			// swallowed and the request goes out without it.
			params.put("userkey", App.getCurrentUser().getUserkey());
		} catch (Exception e) {
		}
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/course/get", params, handler);

	}

	/**
	 * 课程的的关联课程
	 * 
	 * @param courseid
	 * @param startid
	 */
	public void getCourseRel(Long courseid, Long startid, HandlerDao handler) {
		RequestParams params = new RequestParams();
		params.put("courseid", courseid);
		params.put("startid", startid);
		params.put("length", LENGTH);
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/course/getCorrelation", params, handler);
	}

	/**
	 * 搜索课程
	 * 
	 * @param keyword
	 */
	public void searchCourse(String keyword, HandlerDao handler) {
		RequestParams params = new RequestParams();
		params.put("keyword", keyword);
		// searchCourse and selectCourse post to the same search endpoint, one with keyword and the
		// other with cateid.
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/course/search", params, handler);
	}

	/**
	 * 获取视频地址
	 * 
	 * @param courseid
	 *            课程id
	 */
	public void getVideoUrl(String userkey, Integer type, String courseid, HandlerDao handler) {
		RequestParams params = new RequestParams();
		params.put("courseid", courseid);
		// The caller supplies the userkey here instead of it being read from the current user.
		params.put("userkey", userkey);
		params.put("type", type);
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/course/getVideoUrl", params, handler);
	}

	/**
	 * 获取分类
	 */
	public void getCate(HandlerDao handler) {
		RequestParams params = new RequestParams();
		// Sends an empty parameter set, whereas getKeyWords passes null and TypeDao.getAllType
		// passes null to the same category endpoint.
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/category/getAll", params, handler);
	}

	/**
	 * 搜索关键词
	 */
	public void getKeyWords(HandlerDao handler) {
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/course/getKeyWords", null, handler);
	}

	/**
	 * 根据分类查课程
	 * 
	 * @param cateid
	 *            要查询的分类
	 */
	public void selectCourse(Long cateid, HandlerDao handler) {
		RequestParams params = new RequestParams();
		params.put("cateid", cateid);
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/course/search", params, handler);
	}
}
