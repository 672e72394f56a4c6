/*
 * Keeps the app's downloads in memory as DownloadInfo wrappers and writes their records to the
 * DownLoadInfoList file on adds, removals and most state changes. Downloads run through xUtils
 * HttpUtils with a ManagerCallBack. That callback first updates the record and saves, then
 * forwards to the UI callback, which can be dropped without stopping the transfer. Downloads are
 * addressed by list index, by courseId plus mili, or by save path, and indexes shift when a
 * download is removed.
 */
package com.melnenex.util;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melnenex.domain.DownLoadInfoList;
import com.melnenex.domain.DownloadInfo;
import com.melnenex.domain.DownloadInfos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：下载列表保存在文件DownLoadInfoList中，每个下载由courseId和mili区分。
 * 声明DbException的方法不会抛出它。
 */
public class DownloadManager {

	private static final String FILE_NAME = "DownLoadInfoList";

	private List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	private Context context;

	public DownloadManager(Context context) {
		this.context = context;
		// FileUtil.get returns null when the file is missing or unreadable, and the manager then
		// starts empty.
		DownLoadInfoList saved = (DownLoadInfoList) FileUtil.get(FILE_NAME, context);
		if (saved != null) {
			for (DownloadInfos record : saved.getDownloadInfoslist()) {
				// 上次没下完的已没有handler，标为取消，可以继续下载
				if (record.getState() != HttpHandler.State.SUCCESS
						&& record.getState() != HttpHandler.State.FAILURE) {
					// A reloaded record has no handler, so any state other than SUCCESS or
					// FAILURE, null included, becomes CANCELLED; this change reaches disk with the
					// next save.
					record.setState(HttpHandler.State.CANCELLED);
				}
				downloadInfoList.add(new DownloadInfo(record));
			}
		}
	}

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	public DownloadInfo getDownloadInfo(int index) {
		return downloadInfoList.get(index);
	}

	/**
	 * 按课程id和mili查找，没有时返回-1
	 */
	public int getDinx(String courseId, String mili) {
		for (int i = 0; i < downloadInfoList.size(); i++) {
			DownloadInfo info = downloadInfoList.get(i);
			// Both ids are compared with equals, so a lookup must use the exact stored strings,
			// such as the mili made by addNewDownload.
			if (info.getCourseId().equals(courseId) && info.getMili().equals(mili)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 按保存路径查找，没有时返回-1
	 */
	public int getDinx(String path) {
		for (int i = 0; i < downloadInfoList.size(); i++) {
			if (downloadInfoList.get(i).getFileSavePath().equals(path)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 添加并开始一个下载，mili取当前毫秒数
	 * 
	 * @param fileName 显示的文件名
	 * @param target 保存路径
	 */
	public void addNewDownload(String url, String fileName, String target, long courseId,
			String coverPage, RequestCallBack<File> callback) {
		DownloadInfos record = new DownloadInfos();
		record.setDownloadUrl(url);
		record.setFileName(fileName);
		record.setFileSavePath(target);
		record.setCourseId(String.valueOf(courseId));
		record.setCoverPage(coverPage);
		// The mili is the millisecond clock as a string, so adding the same course twice gives two
		// entries that it tells apart.
		record.setMili(String.valueOf(System.currentTimeMillis()));
		record.setState(HttpHandler.State.WAITING);
		DownloadInfo info = new DownloadInfo(record);
		downloadInfoList.add(info);
		start(info, callback);
	}

	public void stopDownload(int index) throws DbException {
		DownloadInfo info = downloadInfoList.get(index);
		HttpHandler<File> handler = info.getHandler();
		// A download restored from disk and not yet resumed has no handler; in that case only the
		// state change is saved.
		if (handler != null) {
			handler.cancel();
		}
		info.setState(HttpHandler.State.CANCELLED);
		save();
	}

	/**
	 * 从已下载的位置继续下载
	 */
	public void resumeDownload(int index, RequestCallBack<File> callback, OnResumeListener listener)
			throws DbException {
		DownloadInfo info = downloadInfoList.get(index);
		// onStart and onDone run just before and just after the request is handed to xUtils, not
		// when the transfer itself starts or ends.
		listener.onStart();
		info.setState(HttpHandler.State.WAITING);
		start(info, callback);
		listener.onDone(info.getCourseId(), info.getMili());
	}

	public void removeDownload(int index) throws DbException {
		removeDownload(downloadInfoList.get(index));
	}

	/**
	 * 停止并移除下载记录，不删除文件
	 */
	public void removeDownload(DownloadInfo info) throws DbException {
		HttpHandler<File> handler = info.getHandler();
		if (handler != null) {
			handler.cancel();
		}
		// Removes by object identity and leaves the file at the save path in place; the indexes of
		// later entries drop by one.
		downloadInfoList.remove(info);
		save();
	}

	/**
	 * 离开下载界面时去掉界面的回调，下载继续；下次显示时界面再挂上新的回调
	 */
	public void removeAllHandler() throws DbException {
		for (DownloadInfo info : downloadInfoList) {
			HttpHandler<File> handler = info.getHandler();
			// Only callbacks made by start are ManagerCallBack, so this detaches the UI callback
			// while the transfer and the record updates go on.
			if (handler != null && handler.getRequestCallBack() instanceof ManagerCallBack) {
				((ManagerCallBack) handler.getRequestCallBack()).setBaseCallBack(null);
			}
		}
		save();
	}

	private void start(DownloadInfo info, RequestCallBack<File> callback) {
		// autoResume true continues into the existing file at the save path instead of starting
		// over, and autoRename false keeps that path as given.
		HttpHandler<File> handler = new HttpUtils().download(info.getDownloadUrl(),
				info.getFileSavePath(), true, false, new ManagerCallBack(info, callback));
		info.setHandler(handler);
		save();
	}

	private void save() {
		// The whole current list is written each time, so a save after a removal leaves no trace
		// of the removed record.
		DownLoadInfoList list = new DownLoadInfoList();
		for (DownloadInfo info : downloadInfoList) {
			list.add(info.getRecord());
		}
		FileUtil.save(list, FILE_NAME, context);
	}

	/**
	 * 继续下载的结果
	 */
	public interface OnResumeListener {
		void onStart();

		void onFail();

		void onDone(String courseId, String mili);
	}

	/**
	 * 先更新下载记录，再转给界面的回调（可为null）
	 */
	public class ManagerCallBack extends RequestCallBack<File> {

		private DownloadInfo info;
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo info, RequestCallBack<File> baseCallBack) {
			this.info = info;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public void onStart() {
			info.setState(HttpHandler.State.STARTED);
			save();
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Progress updates only the in-memory record without saving, so the file keeps the
			// length and progress from the last save made by some other call.
			info.setState(HttpHandler.State.LOADING);
			info.setFileLength(total);
			info.setProgress(current);
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			info.setState(HttpHandler.State.SUCCESS);
			// Progress is set to the total length so that the record reads as complete even if the
			// last onLoading reported less.
			info.setProgress(info.getFileLength());
			save();
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			info.setState(HttpHandler.State.FAILURE);
			save();
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			info.setState(HttpHandler.State.CANCELLED);
			save();
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
