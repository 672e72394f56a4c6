/*
 * Resets a forgotten password in two stages: SMSSDK sends a code to the phone, and the new
 * password goes to the server through UserDao only after SMSSDK confirms the entered code. SDK
 * results arrive on eventHandler and are forwarded to handler as AFTER_EVENT messages. A Timer
 * posts START_TIMER ticks to the same handler, so every view change happens on the main thread.
 * The field time is shared by both paths: the timer task counts it down, and the handler shows it
 * and resets it.
 */
package com.melnenex.contral.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.melnenex.act.R;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.UserDao;
import com.melnenex.model.entity.User;
import com.melnenex.util.PreferenceUtil;
import com.melnenex.view.MyEditText;
import com.melnenex.view.TopBarView;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {

	/**
	 * 手机号 验证码  密码 确认密码
	 */
	private MyEditText phone,ver,pwd,pwd2;
	/**
	 * 获取验证码 提交
	 */
	private Button getver,commit;
	/**
	 * 顶部
	 */
	private TopBarView top;
	/**
	 * 定时器
	 */
	private Timer timer;
	
	/**
	 * Message kinds read by handler: START_TIMER is one countdown tick, and AFTER_EVENT is an
	 * SMSSDK result.
	 */
	private final int START_TIMER=0;
	
	private final int AFTER_EVENT=1;
	
	private final int TIME=60;
	
	private int time;

	/**
	 * SMSSDK result callback; it copies event, result and data into the Message's arg1, arg2 and
	 * obj and posts it to handler, so the result is processed on the main thread.
	 */
	private EventHandler eventHandler=new EventHandler(){
		@Override
		public void afterEvent(int event, int result, Object data) {
			super.afterEvent(event, result, data);
			Message message=new Message();
			message.arg1=event;
			message.arg2=result;
			message.obj=data;
			message.what=AFTER_EVENT;
			handler.sendMessage(message);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		//注册短信验证码回调
		SMSSDK.registerEventHandler(eventHandler);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销短信验证码回调
		SMSSDK.unregisterEventHandler(eventHandler);
		// Unregistering and cancelling here keeps SDK callbacks and timer ticks from reaching
		// handler after the screen is gone.
		if(timer!=null){
			timer.cancel();
			timer.purge();
			timer=null;
		}
	}

	/**
	 * 初始化
	 */
	private void init(){
		top=(TopBarView) findViewById(R.id.forgetpwd_top);
		phone=(MyEditText) findViewById(R.id.forgetpwd_phone);
		ver=(MyEditText) findViewById(R.id.forgetpwd_yzm);
		pwd=(MyEditText) findViewById(R.id.forgetpwd_pwd);
		pwd2=(MyEditText) findViewById(R.id.forgetpwd_pwd2);
		getver=(Button) findViewById(R.id.forgetpwd_getver);
		commit=(Button) findViewById(R.id.forgetpwd_commit);
		//设置输入框类型
		phone.setEditType(InputType.TYPE_CLASS_PHONE);
		ver.setEditType(InputType.TYPE_CLASS_NUMBER);
		pwd.setEditType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		pwd2.setEditType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		top.setTit(R.string.forgetpwdt);
		phone.setText(R.string.phonenum);
		ver.setText(R.string.yzm);
		pwd.setText(R.string.newpwd);
		pwd2.setText(R.string.ensurepwd);
		//点击监听
		getver.setOnClickListener(clickListener);
		commit.setOnClickListener(clickListener);
		//初始倒数计时时间
		time=TIME;
	}
	
	/**
	 * 短信回调函数
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// With TIME at 60, the first tick runs at once and shows 59. After 59 more ticks,
			// about 59 seconds, time reaches 0; the timer is stopped, the button turns back on and
			// time returns to 60 for the next request.
			case START_TIMER:
				getver.setText("剩余"+time+"秒");
				//判断是否到0秒
				if(time==0){
					if(timer!=null){
						timer.cancel();
						timer.purge();
						timer=null;
					}
					getver.setText(R.string.hqyzm);
					//设置可点击
					getver.setEnabled(true);
					//重置时间
					time=TIME;
				}
				break;
				
			case AFTER_EVENT:
				int event=msg.arg1;
				int result=msg.arg2;
				Object data=msg.obj;
				if(result==SMSSDK.RESULT_COMPLETE){
					//输入验证码验证成功回调
					if(event==SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE){
						//验证成功 提交新密码
						commit();
					}else if(event==SMSSDK.EVENT_GET_VERIFICATION_CODE){
						//获取验证码回调
						showShortToast("验证码已发送，请稍候");
					}
				}else if (result==SMSSDK.RESULT_ERROR) {
					//验证码错误
					showShortToast("验证码错误");
					//重置时间
					time=TIME;
				}else{
					((Throwable)data).printStackTrace();
				}
				break;
			}
		};
	};
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.forgetpwd_getver://获取验证码
				getVer();
				break;

			case R.id.forgetpwd_commit://提交验证码，验证成功后再提交新密码
				// Submitting the code does not send the password. The password goes only when the
				// AFTER_EVENT message for a completed submit calls commit(). The country code "86"
				// matches the one used to request the code.
				SMSSDK.submitVerificationCode("86", phone.getText(), ver.getText());
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 获取验证码验证手机号
	 */
	private void getVer(){
		//验证手机号
		if(phone.getText().matches("1[3|4|5|7|8|][0-9]{9}")){
			//请求验证码，国家代码为“86”
			SMSSDK.getVerificationCode("86", phone.getText());
			// Reached only for a number that passes the pattern, e.g. 13812345678. A new Timer is
			// made for each request, and the button is disabled at once, so no second request can
			// start another timer while one is running.
			timer=new Timer();
			//定时器发送handler
			timer.schedule(new MyTimerTask(), 0, 1000);
			getver.setEnabled(false);
		}else{
			showShortToast("手机号格式错误");
		}
	}
	
	/**
	 * 提交新密码
	 */
	private void commit(){
		// The two password fields must match exactly. Otherwise only a toast is shown, and the
		// code must be submitted again to reach this point.
		if(pwd.getText().equals(pwd2.getText())){
			UserDao.getInstance().forgetPwd(phone.getText(), pwd.getText(), new OnBaseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					JsonData<User> data=new JsonData<User>(response,User.class);
					if(data.val()){
						showShortToast("修改成功");
						// The saved password is replaced, so the automatic login at launch uses
						// the new one.
						PreferenceUtil.getInstance().setPassword(pwd.getText());
					}else{
						showShortToast(data.getMessage());
					}
				}
			});
		}else{
			showShortToast(R.string.mmbyz);
		}
	}
	
	private class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			// Runs on the Timer's thread; it only decrements time and posts a tick, leaving the
			// view update to handler on the main thread.
			time--;
			handler.sendEmptyMessage(START_TIMER);
		}
	}
}
