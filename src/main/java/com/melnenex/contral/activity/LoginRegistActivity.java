/*
 * Entry screen shown before login with three choices. Login and register open on top of this
 * screen, which stays below them. The "jump" text opens MainActivity straight away without logging
 * in and closes this screen.
 */
package com.melnenex.contral.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.contral.base.BaseActivity;

/**
 * 未登录时的入口：登录、注册或直接进入
 */
public class LoginRegistActivity extends BaseActivity {
	private Button login, regist;
	/**
	 * 直接体验
	 */
	private TextView jump;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loginregist_login:
				openActivity(LoginActivity.class);
				break;
			case R.id.loginregist_regist:
				openActivity(RegistActivity.class);
				break;
			case R.id.loginregist_jump:
				openActivity(MainActivity.class);
				// Finishing keeps Back on the main screen from returning to this entry screen.
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginregist);
		login = (Button) findViewById(R.id.loginregist_login);
		regist = (Button) findViewById(R.id.loginregist_regist);
		jump = (TextView) findViewById(R.id.loginregist_jump);
		login.setOnClickListener(clickListener);
		regist.setOnClickListener(clickListener);
		jump.setOnClickListener(clickListener);
	}
}
