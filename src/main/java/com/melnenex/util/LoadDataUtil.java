/*
 * Singleton that sends POST requests through the client from HttpImp and passes the outcome to an
 * OnBaseHandler, adding a no-network path and a five-second timeout notice. Without a network it
 * calls noNetWork and then onFinish, and sends nothing. Otherwise MyHttpHandler forwards success,
 * failure and finish, and its onStart arms a timer; if neither success nor failure comes within 5
 * seconds, MyTimerTask posts the handler to timeOutHandler, which calls onTimeOut. The timeout
 * does not abort the request, so a later onSuccess or onFailure can still follow onTimeOut.
 */
package com.melnenex.util;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melnenex.handler.HandlerDao;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.HttpImp;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 使用post请求时所要使用的，因而在这里要加上了send之前的网络数据获取，数据OnFailure网络错误,超时 ,
 * OnFinish结束时的处理
 * 
 * 
 */
public class LoadDataUtil {

	/**
	 * Built along with the singleton, so it is bound to the looper of the thread that first calls
	 * getInstance, and onTimeOut runs there.
	 */
	private Handler timeOutHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			OnBaseHandler handler = (OnBaseHandler) msg.obj;
			handler.onTimeOut();
		}
	};

	private static class LoadDataUtilHolder {
		private static final LoadDataUtil loadDataUtil = new LoadDataUtil();
	}

	private LoadDataUtil() {
	}

	public static LoadDataUtil getInstance() {
		return LoadDataUtilHolder.loadDataUtil;
	}

	public void post(String url, RequestParams params, HandlerDao handler) {
		// A handler that is not an OnBaseHandler is ignored: nothing is sent and no callback runs.
		if (handler instanceof OnBaseHandler) {
			post(url, params, (OnBaseHandler) handler);
		}
	}

	public void post(String url, RequestParams params, OnBaseHandler handler) {
		if (IsConnect.isNetworkConnected()) {
			HttpImp.getInstance().getClient().post(url, params,
					new MyHttpHandler(handler));
		} else {
			handler.noNetWork();
			handler.onFinish();
		}

	}

	/**
	 * 
	 * 有一个结束的过程
	 */
	private class MyHttpHandler extends JsonHttpResponseHandler {

		private OnBaseHandler handler;

		/**
		 * This request's own timer, armed when the request starts.
		 */
		private Timer timer;

		public MyHttpHandler(OnBaseHandler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			handler.onSuccess(statusCode, headers, response);
			// Cancelled after forwarding; if the timer has already fired, its queued onTimeOut
			// still runs.
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseBody, Throwable e) {
			super.onFailure(statusCode, headers, responseBody, e);
			handler.onFailure(statusCode, headers, responseBody, e);
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			// Arms a 5-second timer whose task asks timeOutHandler to call onTimeOut for this handler,
			// unless onSuccess or onFailure cancels it first.
			timer = new Timer();
			timer.schedule(new MyTimerTask(handler), 5 * 1000);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Forwards the library's finish event, so handler.onFinish is called on the sent path
			// as well as the no-network path.
			handler.onFinish();
		}
	}

	private class MyTimerTask extends TimerTask {

		private OnBaseHandler handler;

		public MyTimerTask(OnBaseHandler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			// A TimerTask runs on the timer's own thread, so the call is handed to timeOutHandler
			// instead of being made here.
			Message message = new Message();
			message.obj = handler;
			timeOutHandler.sendMessage(message);
		}
	}
}
