/*
 * Lets the user edit their signature. The field is pre-filled from the current user's details, and
 * the commit button sends the trimmed text through UserDao. When the server reply validates, a
 * toast confirms it and the returned user replaces the one held by App, so later reads of App's
 * user see the new signature.
 */
package com.melnenex.contral.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.UserDao;
import com.melnenex.model.entity.User;
import com.melnenex.view.TopBarView;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Edits the signature text shown from App.getCurrentUser().getDetails().
 */
public class MySignActivity extends BaseActivity {

	private TopBarView top;
	private EditText sign;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysign);
		init();
	}

	private void init() {
		top = (TopBarView) findViewById(R.id.mysign_top);
		sign = (EditText) findViewById(R.id.mysign_sign);
		button = (Button) findViewById(R.id.mysign_commit);
		button.setOnClickListener(clickListener);
		top.setTit(R.string.mysign);
		sign.setText(App.getCurrentUser().getDetails());
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setSign();
		}
	};

	private void setSign() {
		// Surrounding whitespace is dropped before sending; an empty field is sent as an empty
		// string.
		String signature = sign.getText().toString().trim();
		UserDao.getInstance().setSign(signature, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<User> data = new JsonData<User>(response, User.class);
				// An invalid reply changes nothing: no toast appears and the stored user stays as
				// before.
				if (data.val()) {
					showShortToast(R.string.updatesuccess);
					User user = data.getBean();
					App.setUser(user);
				}
			}
		});
	}

}
