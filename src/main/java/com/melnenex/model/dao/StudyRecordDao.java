/*
 * Singleton that posts study history: addRecord sends the parameters StudyRecord.toParams builds,
 * and getRecordList fetches the current user's recent records.
 */
package com.melnenex.model.dao;

import com.loopj.android.http.RequestParams;
import com.melnenex.config.App;
import com.melnenex.handler.HandlerDao;
import com.melnenex.model.entity.StudyRecord;
import com.melnenex.util.LoadDataUtil;

/**
 * 学习记录的操作类
 */
public class StudyRecordDao {

	private StudyRecordDao() {
	}

	private static class StudyRecordHolder {
		private static final StudyRecordDao studyRecordDao = new StudyRecordDao();
	}

	public static StudyRecordDao getInstance() {
		return StudyRecordHolder.studyRecordDao;
	}

	private static final Integer LENGTH = 10;
	

	/**
	 * 添加记录的接口
	 * @param studyRecord
	 */
	public void addRecord(StudyRecord studyRecord,HandlerDao handler) {
		RequestParams params = studyRecord.toParams();
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/learn/setHistory", params, handler);
	}

	/**
	 * 获取最近的记录
	 * @param startid
	 */
	public void getRecordList(Long startid,HandlerDao handler) {
		RequestParams params = new RequestParams();
		try {
			// If there is no current user, the exception is swallowed and the request goes out
			// without a userkey.
			params.put("userkey", App.getCurrentUser().getUserkey());
		} catch (Exception e) {
		}
		// With a null startid neither startid nor length is sent; otherwise a page of LENGTH, 10
		// items, is requested.
		if (startid != null) {
			params.put("startid", startid);
			params.put("length",LENGTH);
		}
		LoadDataUtil.getInstance().post("http://203.0.113.10:8080/tmb/learn/getHistory", params, handler);
	}
}
