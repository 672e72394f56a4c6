/*
 * Bean for a study record: course id, title, and start and end timestamps. toParams turns it into
 * request parameters.
 */
package com.melnenex.model.entity;

import com.loopj.android.http.RequestParams;
import com.melnenex.config.App;

import java.sql.Timestamp;

/**
 * 学习记录：哪门课，何时开始、何时结束观看
 */
public class StudyRecord {
	private Long courseid;
	private String title;
	private Timestamp starttime;
	private Timestamp endtime;

	/**
	 * learn/setHistory的参数：userkey, courseid, starttime, endtime(毫秒)
	 */
	public RequestParams toParams() {
		RequestParams params = new RequestParams();
		// Needs a current user and both timestamps set. Timestamp.getTime() gives epoch
		// milliseconds, so the times are sent as numbers, not as formatted text.
		params.put("userkey", App.getCurrentUser().getUserkey());
		params.put("courseid", courseid);
		params.put("starttime", starttime.getTime());
		params.put("endtime", endtime.getTime());
		return params;
	}

	public Long getCourseid() {
		return courseid;
	}

	public void setCourseid(Long courseid) {
		this.courseid = courseid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Timestamp getStarttime() {
		return starttime;
	}

	public void setStarttime(Timestamp starttime) {
		this.starttime = starttime;
	}

	public Timestamp getEndtime() {
		return endtime;
	}

	public void setEndtime(Timestamp endtime) {
		this.endtime = endtime;
	}
}
