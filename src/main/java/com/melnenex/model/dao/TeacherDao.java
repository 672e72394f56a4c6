/*
 * Singleton for teacher requests posted through LoadDataUtil: the teacher list, one teacher by
 * teakey, and a teacher's courses paged by startid.
 */
package com.melnenex.model.dao;

import com.loopj.android.http.RequestParams;
import com.melnenex.handler.HandlerDao;
import com.melnenex.util.LoadDataUtil;

/**
 * 提供讲师相关的操作
 */
public class TeacherDao {

	private TeacherDao() {
	}

	private static class TeacherDaoHolder {
		private static final TeacherDao teacherDao = new TeacherDao();
	}

	public static TeacherDao getInstance() {
		return TeacherDaoHolder.teacherDao;
	}

	/**
	 * Page size for getTeacherCourses; it is an instance constant, unlike the static LENGTH in the
	 * other DAOs.
	 */
	private final int LENGTH = 10;

	/**
	 * 获取讲师列表
	 */
	public void getTeachers(HandlerDao handler) {
		// Passes null instead of a parameter set.
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/teacher/getList", null, handler);
	}

	/**
	 * 获取讲师详情
	 * 
	 * @param teakey
	 */
	public void getTeacherDetail(String teakey, HandlerDao handler) {
		RequestParams params = new RequestParams();
		params.put("teakey", teakey);
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/teacher/get", params, handler);
	}

	/**
	 * 获取讲师的课程列表
	 */
	public void getTeacherCourses(String teakey, Long startid, HandlerDao handler) {
		RequestParams params = new RequestParams();
		params.put("teakey", teakey);
		// Uses the same paging pair as CourseDao: startid plus a length of 10.
		params.put("startid", startid);
		params.put("length", LENGTH);
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/teacher/getCourse", params, handler);
	}
}
