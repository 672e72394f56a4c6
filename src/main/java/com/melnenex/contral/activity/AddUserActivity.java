/*
 * Shows one user's profile and sends that user a friend invitation. init reads the "key" extra,
 * shows the copy cached in UserManage at once if there is one, then asks UserDao for fresh data,
 * caches it and shows it again. The send button runs the blocking EMContactManager call on a new
 * thread. The outcome is posted to the handler as 0 or 1, so the toast and finish happen on the
 * main thread.
 */
package com.melnenex.contral.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.melnenex.act.R;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.db.UserManage;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.UserDao;
import com.melnenex.model.entity.User;
import com.melnenex.util.ImageUtil;
import com.melnenex.view.TopBarView;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Shows the user of extra "key" and sends them a friend invitation with the typed reason.
 */
@SuppressLint("HandlerLeak")
public class AddUserActivity extends BaseActivity {
	private TopBarView top;
	private ImageView photo;
	private TextView uname, phone;
	private EditText edit;
	private Button button;
	private String key;
	/**
	 * The local user cache: it is read once at start and overwritten with the server reply.
	 */
	private UserManage manage;

	/**
	 * 0 the invitation went out, 1 it failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showShortToast("好友请求已发送");
				finish();
			} else {
				showShortToast("发送失败");
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The reason is read on the main thread before the worker starts; an empty reason
			// after trimming is still sent.
			final String reason = edit.getText().toString().trim();
			// addContact blocks, so it runs off the main thread; each click starts its own thread
			// and sends its own invitation.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						EMContactManager.getInstance().addContact(key, reason);
						// The handler was created on the main thread, so handleMessage runs there.
						handler.sendEmptyMessage(0);
					} catch (EaseMobException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adduser);
		init();
	}

	private void init() {
		top = (TopBarView) findViewById(R.id.adduser_top);
		photo = (ImageView) findViewById(R.id.adduser_photo);
		uname = (TextView) findViewById(R.id.adduser_uname);
		phone = (TextView) findViewById(R.id.adduser_phone);
		edit = (EditText) findViewById(R.id.adduser_edit);
		button = (Button) findViewById(R.id.adduser_button);
		top.setTit("添加好友");
		button.setOnClickListener(clickListener);

		key = getIntent().getStringExtra("key");
		// 先显示缓存的用户，再从服务器更新
		manage = new UserManage(this);
		// Null when this key has never been cached, and the fields stay blank until the server
		// replies.
		User user = manage.get(key);
		if (user != null) {
			setData(user);
		}
		getUInfo();
	}

	private void getUInfo() {
		// Only a valid reply updates the cache and views; otherwise the cached data stays on
		// screen.
		UserDao.getInstance().getUserInfo(key, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<User> data = new JsonData<User>(response, User.class);
				if (data.val()) {
					User user = data.getBean();
					manage.insertOrUpdate(user);
					setData(user);
				}
			}
		});
	}

	private void setData(User user) {
		// A user without a head icon gets the default drawable instead of a loaded image.
		if (user.getHeadicon() == null) {
			photo.setImageResource(R.drawable.defaulthead);
		} else {
			ImageUtil.getInstance().Round(photo, user.getHeadicon(), 2);
		}
		uname.setText(user.getUname());
		phone.setText(user.getUphone());
	}
}
