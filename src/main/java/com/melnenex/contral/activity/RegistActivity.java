/*
 * Runs phone-number sign-up in three stages: a server check that the number is free, an SMS
 * verification code sent and checked through SMSSDK, and then the server registration itself. A
 * tap on the get-code button goes through isRegisted and then getVer, which starts a Timer whose
 * ticks count the shared time field down and drive the button label through handler. SMSSDK
 * results arrive in eventHandler and are reposted to handler, which calls regist once a code is
 * confirmed. A successful registration saves the account and password in PreferenceUtil and moves
 * on to LoginActivity. The event handler is registered in onCreate and removed in onDestroy.
 */
package com.melnenex.contral.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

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

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

@SuppressLint("HandlerLeak")
public class RegistActivity extends BaseActivity {
	private LinearLayout back;
	private MyEditText phone;
	private MyEditText ver;
	private MyEditText password;
	private MyEditText ensurepwd;
	private Button getver;
	private Button regist;
	/**
	 * Seconds left in the resend countdown; MyTimerTask decrements it on the Timer thread, and
	 * handler reads it and resets it to TIME.
	 */
	private int time;

	/**
	 * Non-null only while a countdown runs; every path that ends the countdown cancels, purges and
	 * nulls it so that getVer can start a fresh one.
	 */
	private Timer timer;
	/**
	 * Progress dialog shown while the code is checked and the account is created; it is dismissed
	 * on success and on every failure path.
	 */
	private ProgressDialog dialog;
	/**
	 * Message codes for handler: one for a countdown tick and one for a forwarded SMSSDK result.
	 */
	private final int START_TIMER = 0;
	private final int AFTER_EVENT = 1;
	/**
	 * Countdown length in seconds, and the value time is restored to whenever a countdown ends.
	 */
	private final int TIME = 60;
	/**
	 * Packs each SMSSDK result's event, result and data into a Message, so the UI work in
	 * handleMessage runs on the thread that owns handler.
	 */
	private EventHandler eventHandler = new EventHandler() {

		public void afterEvent(int event, int result, Object data) {
			super.afterEvent(event, result, data);
			Message msg = new Message();
			msg.arg1 = event;
			msg.arg2 = result;
			msg.obj = data;
			msg.what = AFTER_EVENT;
			handler.sendMessage(msg);
		}
	};
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.regist_back:
				finish();
				break;
			// The get-code button first checks that the number is not registered; the SMS request
			// and the countdown start only from that check's callback.
			case R.id.regist_getver:
				isRegisted();
				break;
			case R.id.regist_regist:
				// Register does not call the server directly: it submits the entered code for
				// country code 86, and regist runs only after SMSSDK reports that submit as
				// complete.
				dialog = ProgressDialog.show(RegistActivity.this, null,
						"正在注册");
				SMSSDK.submitVerificationCode("86", phone.getText(),
						ver.getText());
				break;
			}
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// With time starting at 60 and the first tick at delay 0, the label first shows 59.
			// The sixtieth tick, about 59 seconds later, brings time to 0, which stops the timer
			// and restores the button.
			case START_TIMER:
				getver.setText("剩余" + time + "秒");
				if (time == 0) {
					if (timer != null) {
						timer.cancel();
						timer.purge();
						timer = null;
					}
					getver.setText(R.string.hqyzm);
					getver.setEnabled(true);
					time = TIME;
				}
				break;
			case AFTER_EVENT:
				int event = msg.arg1;
				int result = msg.arg2;
				Object data = msg.obj;
				// A confirmed code submission leads on to account creation; a completed code
				// request only shows a notice.
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
						regist();
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						showShortToast("验证码已发送，请稍候");
					}
				} else if(result==SMSSDK.RESULT_ERROR){
					if (dialog != null) {
						dialog.dismiss();
					}
					showShortToast("验证码错误");
					time = TIME;
					if (timer != null) {
						timer.cancel();
						timer.purge();
						timer = null;
					}
					getver.setText(R.string.hqyzm);
					getver.setEnabled(true);
				}else {
					((Throwable) data).printStackTrace();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// Registered before init wires up the buttons, so no SMSSDK result can arrive unheard;
		// onDestroy undoes this.
		SMSSDK.registerEventHandler(eventHandler);
		init();
	}

	protected void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(eventHandler);
		// Cancelling here stops further tick messages after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	private void init() {
		back = (LinearLayout) findViewById(R.id.regist_back);
		phone = (MyEditText) findViewById(R.id.regist_phone);
		ver = (MyEditText) findViewById(R.id.regist_ver);
		password = (MyEditText) findViewById(R.id.regist_password);
		ensurepwd = (MyEditText) findViewById(R.id.regist_qrpassword);
		getver = (Button) findViewById(R.id.regist_getver);
		regist = (Button) findViewById(R.id.regist_regist);

		phone.setEditType(InputType.TYPE_CLASS_PHONE);
		ver.setEditType(InputType.TYPE_CLASS_NUMBER);
		password.setEditType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		ensurepwd.setEditType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		phone.setText(R.string.phonenum);
		ver.setText(R.string.yzm);
		password.setText(R.string.password);
		ensurepwd.setText(R.string.ensurepwd);

		back.setOnClickListener(clickListener);
		getver.setOnClickListener(clickListener);
		regist.setOnClickListener(clickListener);
		// Arms the countdown, so the first tick shows TIME minus one.
		time = TIME;
	}

	private void getVer() {
		// A match must start with 1, then one character from the bracketed class, then exactly
		// nine digits; matches() needs the whole text to fit. Any other text only shows a format
		// error and starts nothing.
		final String PHONE = "1[3|4|5|7|8|][0-9]{9}";
		if (phone.getText().matches(PHONE)) {
			SMSSDK.getVerificationCode("86", phone.getText());
			// Ticks every 1000 ms, starting at once; the button stays disabled until handler sees
			// time reach 0 or gets an SMSSDK error.
			timer = new Timer();
			timer.schedule(new MyTimerTask(), 0, 1000);
			getver.setEnabled(false);
		} else {
			showShortToast("手机号格式错误");
		}
	}

	private void isRegisted() {
		// A data.val() of true is taken to mean the number is already registered; only false goes
		// on to request a code.
		UserDao.getInstance().hasRegist(phone.getText(), new OnBaseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<User> data = new JsonData<User>(response, User.class);
				if (data.val()) {
					showShortToast("该用户已经注册");
				} else {
					getVer();
				}
			}
		});
	}

	private void regist() {
		// A password mismatch is caught only after the SMS code has been accepted, so the dialog
		// opened at submit must be closed here.
		if (!password.getText().equals(ensurepwd.getText())) {
			if (dialog != null) {
				dialog.dismiss();
			}
			showShortToast(R.string.mmbyz);
		} else {
			// The phone number is passed as both of the first two arguments.
			UserDao.getInstance().regist(phone.getText(), phone.getText(),
					password.getText(), new OnBaseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								org.json.JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							JsonData<User> data = new JsonData<User>(response,
									User.class);
							// On success the credentials are saved locally and LoginActivity
							// starts with the regist extra set to true; finish then removes this
							// screen from the back stack.
							if (data.val()) {
								if (dialog != null) {
									dialog.dismiss();
								}
								showShortToast("注册成功");
								PreferenceUtil.getInstance().setAccount(phone.getText());
								PreferenceUtil.getInstance().setPassword(password.getText());
								Intent intent = new Intent(RegistActivity.this,
										LoginActivity.class);
								intent.putExtra("regist", true);
								startActivity(intent);
								finish();
							} else {
								if (dialog != null) {
									dialog.dismiss();
								}
								// Any other failure shows the server's message taken from
								// JsonData.
								showShortToast(data.getMessage());
							}
						}
					});
		}
	}

	/**
	 * Runs on the Timer's own thread, so it only changes time and posts a message; the label
	 * itself is changed in handler.
	 */
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			time--;
			handler.sendEmptyMessage(START_TIMER);
		}
	}
}
