/*
 * Serializable holder of a course id with a playback position and a total length; total has a
 * setter but no getter.
 */
package com.melnenex.domain;

import java.io.Serializable;

/**
 * 一门课的播放进度
 */
public class PlayerItem implements Serializable {

	/**
	 * Fixed so that saved instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -6435512871402938553L;

	private String courseId;
	/** 已播放位置 */
	private int progress;
	/** 总长度 */
	private int total;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
