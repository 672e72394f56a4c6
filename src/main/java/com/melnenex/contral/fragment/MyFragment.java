/*
 * Shows the signed-in user's profile card (avatar, name, VIP badge, points and level) above a
 * fixed menu list, and sends taps on them to other screens. The view tree is inflated once and
 * cached in rootView, and init wires every listener before onResume first calls setUinfo. setUinfo
 * also stores the current user in the user field, and every click and item handler reads it to
 * choose between opening a screen and showing the shared login prompt. Logging out clears the
 * stored session and then reports code 0 to the listener given through setOnClick.
 */
package com.melnenex.contral.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.activity.IntegralRuleActivity;
import com.melnenex.contral.activity.LevelActivity;
import com.melnenex.contral.activity.LoginActivity;
import com.melnenex.contral.activity.MainActivity;
import com.melnenex.contral.activity.MyAccountActivity;
import com.melnenex.contral.activity.MyCollectActivity;
import com.melnenex.contral.activity.MyDownActivity;
import com.melnenex.contral.activity.MySignActivity;
import com.melnenex.contral.activity.PhotoActivity;
import com.melnenex.contral.activity.StuRecordActivity;
import com.melnenex.contral.adapter.MyListAdapter;
import com.melnenex.contral.base.BaseFragment;
import com.melnenex.model.entity.MyListItem;
import com.melnenex.model.entity.User;
import com.melnenex.util.FileUtil;
import com.melnenex.util.ImageUtil;
import com.melnenex.util.IntegralUtil;
import com.melnenex.util.PreferenceUtil;
import com.melnenex.widget.ExpandListView;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends BaseFragment {
	private View rootView; // 缓存Fragment view
	// 头部
	private ImageView topLeft;
	// 等级信息
	private ImageView photo, isVip;
	private TextView uname, integral, level;
	private LinearLayout integrallay,levellay;
	private IntegralUtil integralUtil;
	// 列表
	private ExpandListView listView;
	private MyListAdapter adapter;
	private Button exit;
	private AlertDialog dialog;
	/**
	 * Copy of App.getCurrentUser taken in setUinfo; null means logged out and makes the handlers
	 * show the login dialog instead of opening a screen.
	 */
	private User user;
	/**
	 * Optional host callback set through setOnClick; it stays null until a host registers one, so
	 * the logout path checks it before calling.
	 */
	private OnClickListener click;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept when the fragment's view is destroyed, so init and its
		// listener wiring run only on the first creation; later calls return the same tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_my, container, false);
			init();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached rootView is detached from its old container so the next onCreateView can hand
		// it to a new container, because Android refuses to add a view that already has a parent.
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	private void init() {
		topLeft = (ImageView) rootView.findViewById(R.id.my_topleft);

		photo = (ImageView) rootView.findViewById(R.id.mf_photo);
		uname = (TextView) rootView.findViewById(R.id.mf_uname);
		isVip = (ImageView) rootView.findViewById(R.id.mf_vip);
		integral = (TextView) rootView.findViewById(R.id.mf_integral);
		integrallay = (LinearLayout) rootView.findViewById(R.id.mf_integrallay);
		level = (TextView) rootView.findViewById(R.id.mf_level);
		levellay = (LinearLayout) rootView.findViewById(R.id.mf_levellay);

		listView = (ExpandListView) rootView.findViewById(R.id.my_listview);
		exit = (Button) rootView.findViewById(R.id.my_exit);

		// Used by setUinfo to turn the user's point total into the level shown on the card.
		integralUtil = new IntegralUtil(getActivity());

		topLeft.setOnClickListener(clickListener);

		photo.setOnClickListener(clickListener);
		integrallay.setOnClickListener(clickListener);
		levellay.setOnClickListener(clickListener);

		exit.setOnClickListener(clickListener);

		adapter = new MyListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		// initAdapter fixes the row order that itemClickListener maps by position, and initDialog
		// builds the login prompt used by all handlers, so both must run before any click can
		// arrive.
		initAdapter();
		initDialog();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this fragment, so the card reflects a login or logout done on
		// another screen.
		setUinfo();
	}
	private void setUinfo(){
		user = App.getCurrentUser();
		if (user == null) {
			photo.setImageResource(R.drawable.defaulthead);
			uname.setText("未登录");
			isVip.setVisibility(View.GONE);
			integral.setText("0");
			level.setText("0");
		}else{
			if (user.getHeadicon() == null) {
				photo.setImageResource(R.drawable.defaulthead);
			} else {
				ImageUtil.getInstance().Round(photo,
						user.getHeadicon(), 2);
			}
			uname.setText(user.getUname());
			// A ulevel of 0 or 1 hides the VIP badge; 2 and above shows it.
			if(user.getUlevel() <= 1){
				isVip.setVisibility(View.GONE);
			}else{
				isVip.setVisibility(View.VISIBLE);
			}
			integral.setText(String.valueOf(user.getIntegral()));
			// The level is computed by IntegralUtil from the integral value, not read from the
			// user object.
			level.setText(String.valueOf(integralUtil.getLevel(user.getIntegral())));
		}
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.my_topleft:
				// Opens the side menu held in MainActivity's static leftMenu field.
				MainActivity.leftMenu.showMenu();
				break;
			case R.id.my_exit:
				if (user == null) {
					dialog.show();
				} else {
					EMChatManager.getInstance().logout(); // 登出环信
					// The saved login file is keyed by the current user's userkey plus "user", so
					// this must run before App.setUser(null) clears that user.
					FileUtil.save(null, App.getCurrentUser().getUserkey() + "user",
							getActivity()); // 清除个人登录信息
					App.setUser(null); // 清空user
					user = null;
					PreferenceUtil.getInstance().setPassword(""); // 清除保存的临时密码
					// In this class 0 is the only code passed to the host callback, and it is sent
					// after logout.
					if(click != null){
						click.onClick(0);
					}
				}
				break;
			case R.id.mf_photo:
				if (user == null) {
					dialog.show();
				} else {
					intent = new Intent(getActivity(), PhotoActivity.class);
					// Passes the head icon path to the viewer under the "path" extra.
					intent.putExtra("path", App.getCurrentUser().getHeadicon());
					startActivity(intent);
				}
				break;
			case R.id.mf_integrallay:
				intent = new Intent(getActivity(), IntegralRuleActivity.class);
				startActivity(intent);
				break;
			case R.id.mf_levellay:
				intent = new Intent(getActivity(), LevelActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	};
	private void initAdapter() {
		// The order of these five rows must match the position cases in itemClickListener: 0 study
		// record, 1 collections, 2 downloads, 3 sign, 4 account management.
		List<MyListItem> list = new ArrayList<>();
		list.add(new MyListItem(R.drawable.sturec, R.string.sturecord,
				R.drawable.arrow_right));
		list.add(new MyListItem(R.drawable.mycollect, R.string.mycollect,
				R.drawable.arrow_right));
		list.add(new MyListItem(R.drawable.mydown, R.string.mydown,
				R.drawable.arrow_right));
		list.add(new MyListItem(R.drawable.mysign, R.string.mysign,
				R.drawable.arrow_right));
		list.add(new MyListItem(R.drawable.accmanage, R.string.accountmanage,
				R.drawable.arrow_right));
		adapter.setList(list);
	}

	private void initDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle("提示");
		dialogBuilder.setMessage("您还未登录，是否登录?");
		dialogBuilder.setPositiveButton("登录",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					}
				});
		// A null listener on the negative button just dismisses the dialog.
		dialogBuilder.setNegativeButton("取消", null);
		// Built once and reused; every handler that needs a login calls show on this same dialog.
		dialog = dialogBuilder.create();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Every row needs a login, so with a null user a tap only shows the prompt.
			if (user == null) {
				dialog.show();
			} else {
				switch (position) {
				case 0:
					openActivity(StuRecordActivity.class);
					break;
				case 1:
					openActivity(MyCollectActivity.class);
					break;
				case 2:
					openActivity(MyDownActivity.class);
					break;
				case 3:
					openActivity(MySignActivity.class);
					break;
				case 4:
					openActivity(MyAccountActivity.class);
					break;
				default:
					break;
				}
			}
		}
	};

	private void openActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}
	/**
	 * Callback for the host; the code tells which event happened, and logout sends 0.
	 */
	public interface OnClickListener{
		public void onClick(int code);
	}
	public void setOnClick(OnClickListener click){
		this.click = click;
	}
}
