/*
 * Serializable record of one download: URL, file name and save path, length and progress, course
 * id, cover address, the mili string and the HttpHandler state. DownloadManager writes the list of
 * these records with FileUtil and reads it back when it is created.
 */
package com.melnenex.domain;

import com.lidroid.xutils.http.HttpHandler;

import java.io.Serializable;

/**
 * 一个下载的记录，保存在DownLoadInfoList中
 */
public class DownloadInfos implements Serializable {

	/**
	 * Changing the fields or this value can make the saved list unreadable; FileUtil.get then
	 * returns null and DownloadManager starts with an empty list.
	 */
	private static final long serialVersionUID = 2372385434658930163L;

	private String downloadUrl;
	private String fileName;
	private String fileSavePath;
	private long fileLength;
	private long progress;
	private String courseId;
	/** 封面地址 */
	private String coverPage;
	/** 添加时的毫秒数，和courseId一起区分下载 */
	private String mili;
	/**
	 * The state is saved with the record; on reload any state other than SUCCESS or FAILURE
	 * becomes CANCELLED.
	 */
	private HttpHandler.State state;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCoverPage() {
		return coverPage;
	}

	public void setCoverPage(String coverPage) {
		this.coverPage = coverPage;
	}

	public String getMili() {
		return mili;
	}

	public void setMili(String mili) {
		this.mili = mili;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}
}
