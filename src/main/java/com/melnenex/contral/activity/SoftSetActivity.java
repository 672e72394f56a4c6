/*
 * Settings screen that keeps two switches in step with PreferenceUtil and with the libraries they
 * affect, shows the app version, starts update checks and logs the user out. The wifi toggle
 * drives UmengUpdateAgent's update-only-on-wifi setting. The sound toggle drives the notification
 * setting of the EMChatOptions fetched at the end of init. Update checks are guarded by
 * update_layout's clickable state, which is cleared when a check starts and set again when
 * UmengUpdateListener gets any answer.
 */
package com.melnenex.contral.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.util.FileUtil;
import com.melnenex.util.PreferenceUtil;
import com.melnenex.util.ToastBreak;
import com.melnenex.view.TopBarView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

@SuppressLint("NewApi")
public class SoftSetActivity extends BaseActivity {
	private TopBarView top;
	private TextView ver;
	private TextView time;
	private TextView update;
	private TextView isNew;
	private TextView about;
	private Button exitaccount;
	private ToggleButton toggle;
	private ToggleButton sound;
	private RelativeLayout update_layout;
	/**
	 * Chat options from EMChatManager; assigned at the end of init and used only by the sound
	 * toggle.
	 */
	private EMChatOptions options;
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Each toggle saves its state first and then applies it to its library, so the screen
			// shows the same position the next time it opens.
			if (buttonView == toggle) {
				PreferenceUtil.getInstance().setOnlyWifi(toggle.isChecked());
				UmengUpdateAgent.setUpdateOnlyWifi(isChecked);
			} else if (buttonView == sound) {
				PreferenceUtil.getInstance().setSound(sound.isChecked());
				options.setNotifyBySoundAndVibrate(isChecked);
			}
		}
	};
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.softset_about:
				openActivity(AboutActivity.class);
				break;
			case R.id.softset_update:
				// The update text passes the tap on to update_layout only when no check is
				// pending, so repeated taps do not start overlapping checks.
				if (update_layout.isClickable()) {
					update_layout.performClick();
				}
				break;
			case R.id.softset_exit:
				// Logout work is skipped when no user is set, but the screen closes either way.
				if (App.getCurrentUser() != null) {
					EMChatManager.getInstance().logout(); // 登出环信
					FileUtil.save(null, App.getCurrentUser().getUserkey() + "user",
							SoftSetActivity.this); // 清除个人登录信息
					App.setUser(null); // 清空user
					PreferenceUtil.getInstance().setPassword(""); // 清除保存的临时密码
				}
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
		setContentView(R.layout.activity_softset);

		init();
	}

	private void init() {
		top = (TopBarView) findViewById(R.id.softset_top);
		ver = (TextView) findViewById(R.id.softset_ver);
		time = (TextView) findViewById(R.id.softset_time);
		update = (TextView) findViewById(R.id.softset_update);
		isNew = (TextView) findViewById(R.id.softset_isnew);
		about = (TextView) findViewById(R.id.softset_about);
		toggle = (ToggleButton) findViewById(R.id.softset_toggle);
		exitaccount = (Button) findViewById(R.id.softset_exit);
		sound = (ToggleButton) findViewById(R.id.softset_sound);
		update_layout = (RelativeLayout)findViewById(R.id.update_layout);
		
		top.setTit(R.string.softset);
		// The initial states are set before the listeners are attached, so restoring them neither
		// fires the listeners nor rewrites the preferences.
		toggle.setChecked(PreferenceUtil.getInstance().isOnlyWifi());
		sound.setChecked(PreferenceUtil.getInstance().openSound());
		toggle.setOnCheckedChangeListener(checkChangeListener);
		sound.setOnCheckedChangeListener(checkChangeListener);
		update.setOnClickListener(clickListener);
		about.setOnClickListener(clickListener);
		exitaccount.setOnClickListener(clickListener);
		time.setText("发布时间：" + "2015-06-09");
		ver.setText("当前版本号：" + getVer());
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Any returned status re-enables the update row, not only a successful one.
				update_layout.setClickable(true);
				// 1: no newer version available
				if (updateStatus == 1) {
					ToastBreak.showToast("已经是最新");
				}
			}		
		});
		update_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled before the check starts, so the row stays blocked until
				// onUpdateReturned runs.
				update_layout.setClickable(false);
				UmengUpdateAgent.forceUpdate(getBaseContext());
			}
		});
		options = EMChatManager.getInstance().getChatOptions();
	}

	private String getVer() {
		PackageManager pm = this.getPackageManager();
		String ver = "";
		// An unknown package leaves the version empty in the label instead of failing.
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			ver = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ver;
	}
}
