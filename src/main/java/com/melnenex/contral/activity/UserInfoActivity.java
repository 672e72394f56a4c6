/*
 * Shows one user's profile, identified by the key passed under "user" in the intent extras. init
 * first reads the user from the local UserManage database. getUInfo then fetches the profile from
 * the server, stores it back with insertOrUpdate and fills the views, so the views are filled only
 * from that reply. The single button opens either a one-to-one GroupChatActivity or
 * AddUserActivity, depending on whether the key appears in the cached friends list that
 * TxlActivity also reads.
 */
package com.melnenex.contral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.db.UserManage;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.UserDao;
import com.melnenex.model.entity.User;
import com.melnenex.util.FileUtil;
import com.melnenex.util.ImageUtil;
import com.melnenex.view.TopBarView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
	private TopBarView top;
	private ImageView photo;
	private TextView name, company, post, phone, mail, qq, sign;
	private Button sendmsg;
	/**
	 * Key of the user being shown. If it is null, isFrient returns false and the button offers to
	 * add a friend.
	 */
	private String key;
	/**
	 * Starts as the database copy and is replaced by the server copy once that arrives. The chat
	 * branch needs it to be non-null.
	 */
	private User user;
	private UserManage manage;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.userinfo_talk:
				// Friendship is checked again at click time by rereading the cached file, not
				// taken from the label set in init.
				if (isFrient(key)) {
					if (user != null) {
						Intent intent = new Intent(UserInfoActivity.this,
								GroupChatActivity.class);
						intent.putExtra("isgroup", false);
						intent.putExtra("name", user.getUname());
						intent.putExtra("key", user.getUserkey());
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(UserInfoActivity.this,
							AddUserActivity.class);
					intent.putExtra("key", key);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		init();
	}

	private void init() {
		top = (TopBarView) findViewById(R.id.userinfo_top);
		photo = (ImageView) findViewById(R.id.userinfo_photo);
		name = (TextView) findViewById(R.id.userinfo_name);
		company = (TextView) findViewById(R.id.userinfo_company);
		post = (TextView) findViewById(R.id.userinfo_post);
		phone = (TextView) findViewById(R.id.userinfo_phone);
		mail = (TextView) findViewById(R.id.userinfo_mail);
		qq = (TextView) findViewById(R.id.userinfo_qq);
		sign = (TextView) findViewById(R.id.userinfo_sign);
		sendmsg = (Button) findViewById(R.id.userinfo_talk);

		// Read with getString although TxlActivity stores it with putSerializable; a String value
		// reads back either way.
		key = getIntent().getExtras().getString("user");
		// 查看自己的详情时隐藏发起聊天按钮
		if (key != null && key.equals(App.getCurrentUser().getUserkey())) {
			sendmsg.setVisibility(View.GONE);
		}
		// 从数据库中获取用户信息
		manage = new UserManage(this);
		user = manage.get(key);

		top.setTit(R.string.lxfs);
		sendmsg.setOnClickListener(clickListener);
		// 获取到详细信息后更新界面
		getUInfo();
		//根据key判断是否是好友，好友按钮为发起聊天，不是好友为只能发起验证
		if (isFrient(key)) {
			sendmsg.setText("发起聊天");
		} else {
			sendmsg.setText("添加好友");
		}
	}

	private void getUInfo() {
		UserDao.getInstance().getUserInfo(key, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<User> data = new JsonData<User>(response, User.class);
				if (data.val()) {
					user = data.getBean();
					// The database is refreshed so that the next opening starts from current data.
					manage.insertOrUpdate(user);
					setData();
				}
			}
		});
	}

	private void setData() {
		// A null head icon falls back to the bundled default. Otherwise ImageUtil.Round loads the
		// icon into the view with argument 2.
		if (user.getHeadicon() == null) {
			photo.setImageResource(R.drawable.defaulthead);
		} else {
			ImageUtil.getInstance().Round(photo, user.getHeadicon(), 2);
		}
		name.setText(user.getUname());
		company.setText(user.getCompany());
		post.setText(user.getPosition());
		phone.setText(user.getUphone());
		// Mail and QQ are always blanked here. The user object supplies no value for them.
		mail.setText("");
		qq.setText("");
		sign.setText(user.getDetails());
	}

	private boolean isFrient(String userkey) {
		if (userkey == null)
			return false;
		// Uses the same cache key as TxlActivity: the current user key plus "friends". A missing
		// file counts as not a friend.
		List<User> list = (List<User>) FileUtil.get(App.getCurrentUser()
				.getUserkey()
				+ "friends", this);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (userkey.equals(list.get(i).getUserkey())) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
}
