/*
 * Reads code, message and data from a JSON response, then parses data with fastjson into the bean
 * class c as one object or as a list. val treats code 0 as success, and isNoMore treats code 2 as
 * the end of the data.
 */
package com.melnenex.model.dao;

import com.alibaba.fastjson.JSON;
import com.melnenex.util.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonData<T> {

	private int code;
	private String message;
	private String data;

	private Class<T> c;

	public JsonData(JSONObject response, Class<T> c) {
		this.c = c;
		try {
			// Keys are read in order, and the first missing one stops the rest, which keep their
			// defaults (code 0, message and data null).
			code = response.getInt("code");
			message = response.getString("message");
			data = response.getString("data");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public boolean val() {
		if(code == 0) {
			return true;
		} else {
			LogUtil.d("JsonData", message);
			return false;
		}
	}
	
	//返回data封装的result,boolean 
	public boolean getResult() {
		try {
			JSONObject jsonObject = new JSONObject(data);
			// data must itself be JSON object text; any failure returns false.
			return jsonObject.getBoolean("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public T getBean() {
		try {
			return JSON.parseObject(data, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<T> getList() {
		try {
			return JSON.parseArray(data, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getMessage() {
		return message;
	}

	// 2：表示没有更多数据
	public boolean isNoMore() {
		return code == 2;
	}
}
