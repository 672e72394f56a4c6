/*
 * Hosts the app's four-tab home screen and ties it to the chat service session. onCreate registers
 * a receiver for new chat messages and builds the tabs and side menu. When a user is logged in, it
 * also fetches friends and chat groups and saves each to a per-user file. Callbacks from the chat
 * library and from background threads post messages to the handler field, so the group lookup,
 * forced logoff and invitation profile lookups run on the main thread. Contact events become
 * stored invitation records, and the sender's profile is fetched from the server when the local
 * user store lacks it.
 */
package com.melnenex.contral.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.easemob.EMConnectionListener;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.contral.fragment.CourseFragment;
import com.melnenex.contral.fragment.DownFragment;
import com.melnenex.contral.fragment.MainFragment;
import com.melnenex.contral.fragment.MyFragment;
import com.melnenex.db.InvataManage;
import com.melnenex.db.TalkManage;
import com.melnenex.db.UserManage;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.GroupDao;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.UserDao;
import com.melnenex.model.entity.Group;
import com.melnenex.model.entity.Invatation;
import com.melnenex.model.entity.Talk;
import com.melnenex.model.entity.User;
import com.melnenex.util.FileUtil;
import com.melnenex.util.ScreenUtil;
import com.melnenex.view.MyTabHost;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity {
	private MyTabHost tabHost;
	private List<Fragment> fragments;
	private int[] normalimgs;
	private int[] selectimgs;

	/**
	 * Static, assigned in init and read by onResume, so init must run before the first onResume;
	 * onCreate guarantees that.
	 */
	public static LeftMenu leftMenu;

	/**
	 * True when a back press should only warn; the first press clears it and a background thread
	 * sets it back after 2 seconds.
	 */
	private boolean first = true;
	private List<TextView> textViews;

	/**
	 * Prefix of the rebroadcast action; the receiver appends the sender or recipient id, so a
	 * screen for one conversation filters on NEWMESSAGE plus that id.
	 */
	public static final String NEWMESSAGE = "com.melnenex.mainactivity.newmsg";

	private TalkManage tManage;

	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static MainActivity activity;

	private UserManage userManage;
	private InvataManage invataManage;
	
	private AlertDialog dialog;
	private NewMessageReceiver receiver;
	private MyConnectionListener connectionListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		UmengUpdateAgent.update(this);
		
		ScreenUtil.init(this);
		activity = this;
		
		// Registered before the chat listeners are set up so incoming message broadcasts are
		// caught from the start; onDestroy unregisters it.
		registReceiver();

		init();

		// The friend and group files are named from the current user's key, so both fetches run
		// only when someone is logged in.
		if (App.getCurrentUser() != null) {
			getFriends();
			getEMGroups();
		}

		// Built before the connection listener is added, because a forced disconnect shows this
		// dialog through the handler.
		initDialog();
		
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		
		// Created before the contact listener is set, since its callbacks go through add(), which
		// reads both stores.
		userManage = new UserManage(this);
		invataManage = new InvataManage(this);
		EMChatManager.getInstance().getChatOptions().setUseRoster(true);// 设置需要申请好友
		EMChatManager.getInstance().getChatOptions()
				.setAcceptInvitationAlways(false);// 设置被添加需要验证
		EMContactManager.getInstance().setContactListener(
				new MyContactListener());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A second press within 2 seconds finishes the activity; the first press only shows a toast
		// and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (first) {
				first = false;
				showShortToast("再按一次退出");
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(2000);
							first = true;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the side menu each time the screen returns to the front.
		leftMenu.setData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes onCreate's setup: the listener is removed before logout, and the receiver from
		// registReceiver is unregistered.
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		EMChatManager.getInstance().logout();
		unregisterReceiver(receiver);
	}

	private void init() {
		tManage = new TalkManage(this);

		// Indexes match the tab order built in addFragment and addTextView: 0 home, 1 class, 2
		// download, 3 user.
		normalimgs = new int[] { R.drawable.tabbar_home_normal,
				R.drawable.tabbar_class_normal,
				R.drawable.tabbar_download_normal, R.drawable.tabbar_user_normal };
		selectimgs = new int[] { R.drawable.tabbar_home_selected,
				R.drawable.tabbar_class_selected,
				R.drawable.tabbar_download_selected,R.drawable.tabbar_user_selected };

		addFragment();
		addTextView();

		tabHost = (MyTabHost) findViewById(R.id.main_mytabhost);
		tabHost.setData(getSupportFragmentManager(), fragments, textViews);
		tabHost.setOnTitClick(changeListener);

		leftMenu = new LeftMenu(this);
		leftMenu.attach();
		leftMenu.setOpenMy(openFrg);

		((MyFragment) fragments.get(3)).setOnClick(click);
	}

	private void addFragment() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new MainFragment());
		fragments.add(new CourseFragment());
		fragments.add(new DownFragment());
		fragments.add(new MyFragment());
	}

	private void addTextView() {
		textViews = new ArrayList<TextView>();
		TextView textView1 = new TextView(this);
		textView1.setText(R.string.main);
		TextView textView2 = new TextView(this);
		textView2.setText(R.string.course);
		TextView textView3 = new TextView(this);
		textView3.setText(R.string.down);
		TextView textView4 = new TextView(this);
		textView4.setText(R.string.my);

		textViews.add(textView1);
		textViews.add(textView2);
		textViews.add(textView3);
		textViews.add(textView4);

		// Tab 0 starts highlighted, matching the first fragment.
		setImg(0);
	}

	/**
	 * Paints the tab at position with its selected icon and blue text, and every other tab with
	 * its normal icon and grey text; for example, position 2 highlights only the download tab.
	 */
	private void setImg(int position) {
		for (int i = 0; i < textViews.size(); i++) {

			if (position == i) {
				textViews.get(i).setCompoundDrawables(null,
						resToDrawable(selectimgs[i]), null, null);
				textViews.get(i).setTextColor(Color.parseColor("#1E8FCD"));
			} else {
				textViews.get(i).setCompoundDrawables(null,
						resToDrawable(normalimgs[i]), null, null);
				textViews.get(i).setTextColor(Color.parseColor("#A0A0A0"));
			}
		}
	}

	/**
	 * Bounds are set from the minimum size because setCompoundDrawables draws with the drawable's
	 * existing bounds; without them the icon would not show.
	 */
	private Drawable resToDrawable(int id) {
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		return drawable;
	}

	public void enableMenu(boolean enable) {
		leftMenu.enableMenu(enable);
	}
	
	public void selectMain(){
		tabHost.setCurrent(0);
	}

	/**
	 * Repaints the tab icons and colours whenever a tab is tapped.
	 */
	private MyTabHost.OnTitClick changeListener = new MyTabHost.OnTitClick() {

		public void onClick(int position) {
			setImg(position);
		}
	};

	/**
	 * Lets the user fragment switch tabs; going to tab 0 this way also refreshes the side menu.
	 */
	private MyFragment.OnClickListener click = new MyFragment.OnClickListener() {

		public void onClick(int position) {
			tabHost.setCurrent(position);
			if(position == 0){
				leftMenu.setData();
			}
		}
	};

	private LeftMenu.OpenFrg openFrg = new LeftMenu.OpenFrg() {

		public void openMy(int i) {
			tabHost.setCurrent(i);
		}
	};
	
	private class MyConnectionListener implements EMConnectionListener {
		public void onConnected() {
		}

		public void onDisconnected(int error) {
			// 帐号在其他设备登录
			if (error == -1014) {
				// Posts message 1 to the handler so that loginoff and the offline dialog run on
				// the thread that created the handler, the main thread.
				new Thread(new Runnable() {
					public void run() {
						handler.sendEmptyMessage(1);
					}
				}).start();
			}
		}
	}

	// 获取好友
	private void getFriends() {
		// Saves the friend list under the current user's key plus "friends"; when data.val() is
		// false, nothing is saved.
		UserDao.getInstance().getFriends(new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<User> data = new JsonData<User>(response, User.class);
				if (data.val()) {
					List<User> list = data.getList();
					FileUtil.save(list, App.getCurrentUser().getUserkey() + "friends", MainActivity.this);
				}
			}
		});
	}

	// 获取环信群组
	private void getEMGroups() {
		// Asks the chat service for the user's groups, then hands their ids to the handler as
		// message 0 so getGroups runs on the main thread.
		EMGroupManager.getInstance().asyncGetGroupsFromServer(
				new EMValueCallBack<List<EMGroup>>() {
					@Override
					public void onSuccess(List<EMGroup> value) {
						// Ids are joined with a trailing comma, so groups a and b give "a,b,". A
						// null or empty list posts nothing, and no server lookup follows.
						StringBuffer groupkeys = new StringBuffer();
						if (value != null && !value.isEmpty()) {
							for (int i = 0; i < value.size(); i++) {
								groupkeys.append(value.get(i).getGroupId()
										+ ",");
							}

							Message message = new Message();
							message.what = 0;
							message.obj = groupkeys.toString();
							handler.sendMessage(message);
						}
					}

					@Override
					public void onError(int error, String errorMsg) {
					}
				});
	}

	private void getGroups(String groupKeys) {
		// Sends the id string to the app server and saves the returned groups under the user key
		// plus "groups".
		GroupDao.getInstance().getMyGroups(groupKeys, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Group> data = new JsonData<Group>(response,
						Group.class);
				if (data.val()) {
					List<Group> list = data.getList();
					FileUtil.save(list, App.getCurrentUser().getUserkey() + "groups",
							MainActivity.this);
				}
			}
		});
	}

	/**
	 * Clears the session: chat logout, null written to the saved user file, in-memory user
	 * dropped, back to tab 0, and any open group chat closed. The file is saved before
	 * setUser(null) because its name needs the current user's key.
	 */
	private void loginoff() {
		EMChatManager.getInstance().logout();
		FileUtil.save(null, App.getCurrentUser().getUserkey() + "user", this);
		App.setUser(null);
		if (tabHost != null) {
			tabHost.setCurrent(0);
		}
		if(GroupChatActivity.activity != null){
			GroupChatActivity.activity.finish();
		}
	}

	/**
	 * The positive button only dismisses the dialog; the negative button opens the login screen.
	 */
	private void initDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("下线通知");
		builder.setMessage("您的帐号在其他设备登录");
		builder.setPositiveButton("确定", null);
		builder.setNegativeButton("登录",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openActivity(LoginActivity.class);
					}
				});
		dialog = builder.create();
	}

	/**
	 * Turns each chat-service message broadcast into a per-conversation broadcast by changing the
	 * action of the same intent and sending it again.
	 */
	class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// One-to-one messages are keyed by the sender and also recorded as a Talk summary;
			// other chat types are keyed by the recipient and are not stored here.
			if (message.getChatType() == EMMessage.ChatType.Chat) {
				intent.setAction(NEWMESSAGE + message.getFrom());

				// Text messages use their body, and image and voice messages store fixed labels;
				// any other type stores an empty string.
				String content = "";
				switch (message.getType()) {
				case TXT:
					content = ((TextMessageBody) message.getBody())
							.getMessage();
					break;
				case IMAGE:
					content = "图片";
					break;
				case VOICE:
					content = "语音";
					break;
				default:
					break;
				}

				// The timestamp is the local receipt time in milliseconds, converted to a string.
				Talk talk = new Talk(message, content, System
						.currentTimeMillis() + "");
				tManage.insertOrUpdate(talk);
			} else {
				intent.setAction(NEWMESSAGE + message.getTo());
			}

			context.sendBroadcast(intent);
		}
	}

	/**
	 * Agreed, refused and invited events each store an invitation with a fixed status text; delete
	 * and add events are ignored.
	 */
	private class MyContactListener implements EMContactListener {
		@Override
		public void onContactAgreed(String username) {
			add(username, "", "同意加您为好友");
		}

		@Override
		public void onContactRefused(String username) {
			add(username, "", "拒绝加您为好友");
		}

		@Override
		public void onContactInvited(String username, String reason) {
			add(username, reason, "请求加您为好友");
		}

		@Override
		public void onContactDeleted(List<String> usernameList) {
		}

		@Override
		public void onContactAdded(List<String> usernameList) {
		}
	}

	/**
	 * Uses the cached profile when the local store has one. Otherwise a thread posts message 2,
	 * and the handler's getUser fetches the profile and then stores both the user and the
	 * invitation.
	 */
	private void add(final String username, final String reason, final String right) {
		User user = userManage.get(username);
		if (user != null) {
			invataManage.add(new Invatation(user.getUserkey(), user
					.getHeadicon(), user.getUname(), reason, right));
		} else {
			new Thread(new Runnable() {
				public void run() {
					Invatation invatation = new Invatation(username, null,
							null, reason, right);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = invatation;
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * On a valid response the user is cached before the invitation is added, so later events from
	 * the same user take the local path in add.
	 */
	private void getUser(String username, final String reason,
			final String right) {
		UserDao.getInstance().getUserInfo(username, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				JsonData<User> data = new JsonData<User>(response, User.class);
				if (data.val()) {
					User user = data.getBean();
					userManage.add(user);
					invataManage.add(new Invatation(user.getUserkey(), user
							.getHeadicon(), user.getUname(), reason, right));
				}
			}
		});
	}

	/**
	 * Created on the main thread, so the work posted here may touch views. Message 0 carries group
	 * ids, 1 a forced logoff, and 2 an invitation whose profile must be fetched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String groupKeys = (String) msg.obj;
				getGroups(groupKeys);
				break;
			case 1:
				loginoff();
				dialog.show();
				break;
			case 2:
				Invatation invatation = (Invatation) msg.obj;
				getUser(invatation.getUserkey(), invatation.getReason(),
						invatation.getRight());
				break;
			default:
				break;
			}
		};
	};
	
	private void registReceiver(){
		receiver = new NewMessageReceiver();
		IntentFilter filter = new IntentFilter(EMChatManager
				.getInstance().getNewMessageBroadcastAction());
		// Priority 3 orders this receiver against other receivers of the same ordered broadcast.
		filter.setPriority(3);
		registerReceiver(receiver, filter);
	}
}
