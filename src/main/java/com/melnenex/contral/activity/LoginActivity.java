/*
 * Logs a user in with phone number and password, then logs the same user into chat. The UserDao
 * reply supplies the user, whose key and password are passed to EMChatManager. That callback
 * arrives on a background thread, so the outcome is posted to the handler. On success the handler
 * stores the user in App, saves the typed account and password, opens MainActivity and closes this
 * screen.
 */
package com.melnenex.contral.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.melnenex.view.MyEditText;
import com.melnenex.view.TopBarView;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 手机号登录
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {
	private TopBarView top;
	/**
	 * 手机号 密码
	 */
	private MyEditText phone, pwd;
	private Button login;
	/**
	 * 忘记密码 快速注册
	 */
	private TextView forgetpwd, kszc;
	/**
	 * Message codes the chat callbacks send to the handler.
	 */
	private final int LOGIN_OK = 0;
	private final int LOGIN_ERROR = 1;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_login:
				login();
				break;
			case R.id.login_forgetpwd:
				openActivity(ForgetPwdActivity.class);
				break;
			case R.id.login_kszc:
				openActivity(RegistActivity.class);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}

	private void init() {
		top = (TopBarView) findViewById(R.id.login_top);
		phone = (MyEditText) findViewById(R.id.login_uname);
		pwd = (MyEditText) findViewById(R.id.login_pwd);
		login = (Button) findViewById(R.id.login_login);
		forgetpwd = (TextView) findViewById(R.id.login_forgetpwd);
		kszc = (TextView) findViewById(R.id.login_kszc);

		top.setTit(R.string.userlogin);
		phone.setText(R.string.phonenum);
		pwd.setText(R.string.password);
		phone.setEditType(InputType.TYPE_CLASS_PHONE);
		pwd.setEditType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// 注册成功后进入，带入注册时保存的帐号密码
		if (getIntent().getBooleanExtra("regist", false)) {
			phone.setEditText(PreferenceUtil.getInstance().getAccount());
			pwd.setEditText(PreferenceUtil.getInstance().getPassword());
		}

		login.setOnClickListener(clickListener);
		forgetpwd.setOnClickListener(clickListener);
		kszc.setOnClickListener(clickListener);
	}

	/**
	 * 登录，成功后再登录聊天
	 */
	private void login() {
		// The typed phone and password go to UserDao; the second argument is null.
		UserDao.getInstance().login(phone.getText(), null, pwd.getText(), new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<User> data = new JsonData<User>(response, User.class);
				if (data.val()) {
					// Chat login starts only after the server accepts the credentials; a server
					// error only shows its message.
					loginEM(data.getBean());
				} else {
					showShortToast(data.getMessage());
				}
			}
		});
	}

	/**
	 * 聊天登录，回调在后台线程，由handler回到主线程；先关闭旧的主界面，它的onDestroy会登出聊天
	 */
	private void loginEM(final User user) {
		if (MainActivity.activity != null) {
			MainActivity.activity.finish();
		}
		// Chat logs in with the key and password from the server reply, not with the typed text.
		EMChatManager.getInstance().login(user.getUserkey(), user.getPassword(), new EMCallBack() {
			@Override
			public void onSuccess() {
				Message msg = new Message();
				msg.what = LOGIN_OK;
				// The user travels in msg.obj so the main thread can store it.
				msg.obj = user;
				handler.sendMessage(msg);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				Message msg = new Message();
				msg.what = LOGIN_ERROR;
				msg.obj = message;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Created on the main thread, so the cases below can touch views and start activities.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_OK:
				App.setUser((User) msg.obj);
				// The account and password are saved only after both logins succeed, read from the
				// fields at that moment.
				PreferenceUtil.getInstance().setAccount(phone.getText());
				PreferenceUtil.getInstance().setPassword(pwd.getText());
				openActivity(MainActivity.class);
				// Finishing removes the login screen, so Back from the main screen does not return
				// here.
				finish();
				break;
			case LOGIN_ERROR:
				showShortToast((String) msg.obj);
				break;
			}
		};
	};
}
