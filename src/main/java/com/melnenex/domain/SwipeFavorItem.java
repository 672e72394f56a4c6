/*
 * Display model for one row of the downloaded list: course id, cover, title, message and time
 * text, the local file path and the row's swipe view.
 */
package com.melnenex.domain;

import com.melnenex.widget.SwipeFavorView;

/**
 * 已下载列表的一行
 */
public class SwipeFavorItem {
	private String courseId;
	/** 封面地址 */
	private String iconRes;
	private String title;
	private String msg;
	private String time;
	/** 本地文件路径 */
	private String path;
	private SwipeFavorView swipeView;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getIconRes() {
		return iconRes;
	}

	public void setIconRes(String iconRes) {
		this.iconRes = iconRes;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public SwipeFavorView getSwipeView() {
		return swipeView;
	}

	public void setSwipeView(SwipeFavorView swipeView) {
		this.swipeView = swipeView;
	}
}
