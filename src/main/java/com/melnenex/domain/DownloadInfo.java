/*
 * Pairs a persisted download record with its live HttpHandler. Every getter and setter except the
 * handler ones reads or writes the record, so state, length and progress set here land in what
 * DownloadManager writes to disk.
 */
package com.melnenex.domain;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 一个下载：它的记录加上正在进行的HttpHandler（未开始或已停止时为null）
 */
public class DownloadInfo {

	private DownloadInfos record;
	/**
	 * The handler is not part of the record, so it is never saved. It is null until
	 * DownloadManager starts the download, including after the list is reloaded from disk.
	 */
	private HttpHandler<File> handler;

	public DownloadInfo(DownloadInfos record) {
		this.record = record;
	}

	public DownloadInfos getRecord() {
		return record;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public HttpHandler.State getState() {
		return record.getState();
	}

	public void setState(HttpHandler.State state) {
		record.setState(state);
	}

	public String getDownloadUrl() {
		return record.getDownloadUrl();
	}

	public String getFileName() {
		return record.getFileName();
	}

	public String getFileSavePath() {
		return record.getFileSavePath();
	}

	public long getFileLength() {
		return record.getFileLength();
	}

	public void setFileLength(long fileLength) {
		record.setFileLength(fileLength);
	}

	public long getProgress() {
		return record.getProgress();
	}

	public void setProgress(long progress) {
		record.setProgress(progress);
	}

	public String getCourseId() {
		return record.getCourseId();
	}

	public String getCoverPage() {
		return record.getCoverPage();
	}

	public String getMili() {
		return record.getMili();
	}
}
