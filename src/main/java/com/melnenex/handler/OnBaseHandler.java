/*
 * Default HandlerDao callbacks for network requests. Start, failure, success and finish do
 * nothing, while no network and timeout show a toast; subclasses override only what they need.
 */
package com.melnenex.handler;

import com.melnenex.util.ToastBreak;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 网络请求的默认回调，调用者按需覆盖
 */
public abstract class OnBaseHandler implements HandlerDao {

	public OnBaseHandler() {
		super();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	}

	@Override
	public void noNetWork() {
		ToastBreak.showToast("亲，没连网(⊙ o ⊙)？");
	}

	@Override
	public void onTimeOut() {
		ToastBreak.showToast("亲，网络不给力啊");
	}

	@Override
	public void onFinish() {
	}

}
