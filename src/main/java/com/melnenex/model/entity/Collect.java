/*
 * Bean for a favorited course: id, title, cover address and the time it was favorited.
 */
package com.melnenex.model.entity;

import java.sql.Timestamp;

/**
 * 收藏的课程
 */
public class Collect {
	private Long courseid;
	private String title;
	private String coverpage;
	/** 收藏时间 */
	private Timestamp time;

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

	public String getCoverpage() {
		return coverpage;
	}

	public void setCoverpage(String coverpage) {
		this.coverpage = coverpage;
	}

	public Timestamp getTime() {
		return time;
	}

	public void setTime(Timestamp time) {
		this.time = time;
	}
}
