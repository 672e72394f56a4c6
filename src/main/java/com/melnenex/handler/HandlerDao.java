/*
 * Callbacks that DAO request methods pass to LoadDataUtil.post for start, JSON success, failure,
 * no network, timeout and finish.
 */
package com.melnenex.handler;

import org.apache.http.Header;
import org.json.JSONObject;

public interface HandlerDao {
	
	//开始
	void onStart();
	// 解析为Json失败
	void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
	
	//成功
	void onSuccess(int statusCode, Header[] headers, JSONObject response);
	//无网络
	void noNetWork();
	//超时
	void onTimeOut();
	//结束
	void onFinish();

}
