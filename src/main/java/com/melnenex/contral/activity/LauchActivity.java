/*
 * Splash screen that tries to log in with the saved account while a loading animation plays, then
 * opens MainActivity or LoginRegistActivity. The login goes first to the app server through
 * UserDao and, if that succeeds, to the EaseMob chat server. login becomes true only after both
 * succeed. Each time the animation ends, onAnimationEnd replays it while logining is set, so the
 * splash lasts at least one cycle and otherwise until the login ends.
 */
package com.melnenex.contral.activity;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.UserDao;
import com.melnenex.model.entity.User;
import com.melnenex.util.PreferenceUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class LauchActivity extends BaseActivity {

	
	private ImageView image;
	
	private Animation animation;
	
	// Written by the chat login's thread, read on the main thread.
	private volatile boolean login;
	
	// A saved account is still logging in: the splash turns on until it is done.
	private volatile boolean logining;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lauch);
		image=(ImageView) findViewById(R.id.lauch_image);
		// autoLogin runs before the animation starts, so logining is already set when the first
		// onAnimationEnd arrives.
		autoLogin();//登录
		anim();//动画
	}
	
	/**
	 * 图片旋转
	 */
	private void anim(){
		animation=AnimationUtils.loadAnimation(this, R.anim.anim_loading);
		image.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(logining){
					image.startAnimation(animation);
					return;
				}
				if(login){
					openActivity(MainActivity.class);
				}else{
					// Reached when no account was saved, when the server login failed in any way,
					// or when the chat login reported an error.
					openActivity(LoginRegistActivity.class);
				}
				finish();
			}
		});
	}
	
	/**
	 * 登录
	 */
	private void autoLogin(){
		String name=PreferenceUtil.getInstance().getAccount();
		String password=PreferenceUtil.getInstance().getPassword();
		// Both values are compared with "" directly, so PreferenceUtil must return non-null
		// strings. An empty one means nothing is saved, and the splash goes to the login screen
		// after one cycle.
		if(!name.equals("")&&!password.equals("")){
			logining=true;
			UserDao.getInstance().login(name, null, password, new OnBaseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					JsonData<User> data=new JsonData<User>(response,User.class);
					if(data.val()){
						App.setUser(data.getBean());
						loginEM();
					}else{
						showShortToast(data.getMessage());
						logining=false;
					}
				}

				// Any other end of the login ends the wait too.
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					logining=false;
				}

				@Override
				public void noNetWork() {
					super.noNetWork();
					logining=false;
				}

				@Override
				public void onTimeOut() {
					super.onTimeOut();
					logining=false;
				}
			});
		}
	}
	
	private void loginEM(){
		//登陆
		EMChatManager.getInstance().login(App.getCurrentUser().getUserkey(), App.getCurrentUser().getPassword(), new EMCallBack() {
			@Override
			public void onSuccess() {
				login=true;
				logining=false;
			}
			
			@Override
			public void onProgress(int progress, String status) {
			}
			
			@Override
			public void onError(int code, String message) {
				logining=false;
			}
		});
	}
}
