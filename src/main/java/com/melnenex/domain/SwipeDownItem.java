/*
 * Display model for one row of the downloading list: cover, title, speed and progress text,
 * integer total and current, and the button image and label. courseId and mili match the pair
 * DownloadManager.getDinx uses to find the download, and swipeView holds the row's view.
 */
package com.melnenex.domain;

import com.melnenex.widget.SwipeDownView;

/**
 * 下载中列表的一行
 */
public class SwipeDownItem {
	/** 封面地址 */
	private String iconRes;
	private String title;
	/** 速度 */
	private String sudu;
	/** 进度文字 */
	private String jindu;
	/**
	 * These are ints here, while DownloadInfos keeps length and progress as long.
	 */
	private int total;
	private int current;
	/** 按钮图片 */
	private int downRes;
	/** 按钮文字 */
	private String downTxt;
	private String courseId;
	/**
	 * Compared with courseId using equals, so both must be the exact strings stored in the
	 * download record, such as the millisecond string set when addNewDownload ran.
	 */
	private String mili;
	private SwipeDownView swipeView;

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

	public String getSudu() {
		return sudu;
	}

	public void setSudu(String sudu) {
		this.sudu = sudu;
	}

	public String getJindu() {
		return jindu;
	}

	public void setJindu(String jindu) {
		this.jindu = jindu;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getDownRes() {
		return downRes;
	}

	public void setDownRes(int downRes) {
		this.downRes = downRes;
	}

	public String getDownTxt() {
		return downTxt;
	}

	public void setDownTxt(String downTxt) {
		this.downTxt = downTxt;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getMili() {
		return mili;
	}

	public void setMili(String mili) {
		this.mili = mili;
	}

	public SwipeDownView getSwipeView() {
		return swipeView;
	}

	public void setSwipeView(SwipeDownView swipeView) {
		this.swipeView = swipeView;
	}
}
