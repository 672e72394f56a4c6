/*
 * Lets the signed-in user change their password through three labelled fields and a commit button.
 * commit checks the old entry against the password held on App's current user, then checks that
 * both new entries match, and shows a toast for whichever check fails first. Only then does it
 * call UserDao.changePwd with the user's phone. On a successful reply the new password is written
 * both to PreferenceUtil and to the in-memory current user, so later checks compare against it.
 */
package com.melnenex.contral.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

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

public class UpPwdActivity extends BaseActivity {

	private TopBarView top;
	private MyEditText oldpwd, newpwd, newpwd2;
	private Button button;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.uppwd_commit:
				commit();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uppwd);
		init();
	}

	private void init() {
		top = (TopBarView) findViewById(R.id.uppwd_top);
		oldpwd = (MyEditText) findViewById(R.id.uppwd_oldpwd);
		newpwd = (MyEditText) findViewById(R.id.uppwd_newpwd);
		newpwd2 = (MyEditText) findViewById(R.id.uppwd_newpwd2);
		button = (Button) findViewById(R.id.uppwd_commit);
		// Only the two new-password fields are masked. The old-password field keeps its default
		// input type.
		newpwd.setEditType(InputType.TYPE_CLASS_TEXT
		        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newpwd2.setEditType(InputType.TYPE_CLASS_TEXT
		        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		top.setTit(R.string.uppwd);
		// setText takes a string resource for each field's caption. The typed content is read back
		// later with getText.
		oldpwd.setText(R.string.oldpwd);
		newpwd.setText(R.string.newpwd);
		newpwd2.setText(R.string.ensurepwd);

		button.setOnClickListener(clickListener);
	}

	private void commit() {
		// 检验旧密码
		if (!oldpwd.getText().equals(App.getCurrentUser().getPassword())) {
			showShortToast(R.string.errpwd);
		} else if (!newpwd.getText().equals(newpwd2.getText())) {
			showShortToast(R.string.mmbyz);
		} else {
			// Sends the old and new entries as typed. Nothing local changes until the server
			// answers.
			UserDao.getInstance().changePwd(App.getCurrentUser().getUphone(),
					oldpwd.getText(), newpwd.getText(), new OnBaseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							JsonData<User> data = new JsonData<User>(response,
									User.class);
							// data.val() decides success. On failure the server's message is shown
							// and both stored passwords stay as they were.
							if (data.val()) {
								showShortToast(R.string.updatesuccess);
								PreferenceUtil.getInstance().setPassword(newpwd.getText());
								App.getCurrentUser().setPassword(newpwd.getText());
							} else {
								showShortToast(data.getMessage());
							}
						}
					});
		}
	}
}
