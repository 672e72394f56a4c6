/*
 * Lets the user change their name. The field shows a fixed label and is pre-filled with the
 * current user name, and the commit button sends the entered text through UserDao. When the reply
 * validates, a toast confirms the change and the returned user replaces the one held by App.
 */
package com.melnenex.contral.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.UserDao;
import com.melnenex.model.entity.User;
import com.melnenex.view.MyEditText;
import com.melnenex.view.TopBarView;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Edits the user name, pre-filled from App.getCurrentUser().getUname().
 */
public class ReNameActivity extends BaseActivity {

	private TopBarView top;
	private MyEditText name;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rename);
		init();
	}

	private void init() {
		top = (TopBarView) findViewById(R.id.rename_top);
		name = (MyEditText) findViewById(R.id.rename_newname);
		button = (Button) findViewById(R.id.rename_commit);
		top.setTit(R.string.rename);
		name.setText(R.string.newname);
		name.setEditText(App.getCurrentUser().getUname());
		button.setOnClickListener(clickListener);

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the commit button is wired to this listener, so the switch has a single case.
			switch (v.getId()) {
			case R.id.rename_commit:
				commit();
				break;
			}
		}
	};

	private void commit() {
		// The name is whatever MyEditText returns, and this method sends it unchanged.
		UserDao.getInstance().setName(name.getText(), new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<User> data = new JsonData<User>(response, User.class);
				// An invalid reply shows nothing and leaves App's stored user as it was.
				if (data.val()) {
					showShortToast(R.string.updatesuccess);
					User user = data.getBean();
					App.setUser(user);
				}
			}
		});
	}

}
