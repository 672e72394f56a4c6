/*
 * Edits the current user's company and position. init fills the two fields from App's current
 * user, and commit sends both values through UserDao.setUserInfo. When the reply validates, the
 * user object returned by the server replaces App's current user, so other screens read the
 * updated profile.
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

public class UpUInfoActivity extends BaseActivity {

	private TopBarView top;
	private MyEditText company, profession;
	private Button button;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.upuinfo_commit:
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
		setContentView(R.layout.activity_upuinfo);
		init();
	}

	private void init() {
		top = (TopBarView) findViewById(R.id.upuinfo_top);
		company = (MyEditText) findViewById(R.id.upuinfo_company);
		profession = (MyEditText) findViewById(R.id.upuinfo_profession);
		button = (Button) findViewById(R.id.upuinfo_commit);

		top.setTit(R.string.upuinfo);
		company.setText(R.string.company);
		profession.setText(R.string.post);
		// The fields are pre-filled so that an untouched field is sent again unchanged instead of
		// empty.
		company.setEditText(App.getCurrentUser().getCompany());
		profession.setEditText(App.getCurrentUser().getPosition());
		
		button.setOnClickListener(clickListener);
	}

	private void commit() {
		UserDao.getInstance().setUserInfo(company.getText(),
				profession.getText(), new OnBaseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<User> data = new JsonData<User>(response,
								User.class);
						// On a failed reply nothing is shown and the current user stays as it was.
						if (data.val()) {
							showShortToast(R.string.updatesuccess);
							User user = data.getBean();
							// The whole user is replaced by the parsed bean, not only the two
							// edited fields.
							App.setUser(user);
						}
					}
				});
	}
}
