/*
 * Drives the chat, contacts, user-info and add-friend screens under Robolectric, while a second
 * account talks to the chat service through the HTTP helpers at the end of the class. Every test
 * starts the served back end in setUp and logs the chat SDK out in tearDown. login sets the app's
 * current user and then completes the SDK login. token opens a separate session for the other
 * side, and chat, msg and received let that side send, invite, accept and poll. The tests then
 * check the local stores (TalkManage, InvataManage, the FileUtil friends cache), what the views
 * show, and what the other side polls back.
 */
package com.melnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.activity.GroupChatActivity;
import com.melnenex.contral.activity.MainActivity;
import com.melnenex.contral.activity.TxlActivity;
import com.melnenex.contral.activity.UserInfoActivity;
import com.melnenex.db.InvataManage;
import com.melnenex.db.TalkManage;
import com.melnenex.media.Music;
import com.melnenex.model.dao.UserDao;
import com.melnenex.model.entity.Invatation;
import com.melnenex.model.entity.User;
import com.melnenex.util.DateUtil;
import com.melnenex.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat, contacts, user info / add friend and background events, with the
 * second user of each chat talking to the chat service directly over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	@Before
	public void setUp() throws Exception {
		// Called before each test, because every helper below reaches the chat service through
		// Host.fetch or through the app's DAOs.
		Host.serve();
	}

	@After
	public void tearDown() {
		// Ends the SDK session so the next test's login starts from a logged-out manager.
		EMChatManager.getInstance().logout();
	}

	/**
	 * Covers a one-to-one text with an emoticon, a picture and a voice clip, then an incoming
	 * reply, the time-header rule of the message list, and a group send; the second user sees each
	 * outgoing message by polling.
	 */
	@Test
	public void chatSendsTextPictureVoiceAndShowsWhatOthersSend() throws Exception {
		// The first user is the seeded account logged in through the app; the second is built by
		// hand with a fixed key and password, so that token can open its own chat session.
		User me = login(Host.login("13800000001", "123456")), li = new User();
		li.setUserkey("u1002");
		li.setUname("李四");
		li.setPassword("123456");
		String liToken = token(li);
		// Because this drain happens first, the later received(liToken, 3) only sees the messages
		// this test sends.
		chat("poll?token=" + liToken); // what was waiting for 李四 before
		// The main screen is built before the chat screen; the background-events test shows that
		// incoming messages reach the app only once it is ready, and the reply asserted below
		// depends on that.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Opens a one-to-one chat (isgroup false) keyed by the second user's key, which is also
		// the TalkManage key checked after the voice clip.
		GroupChatActivity chat = open(false, "李四", "u1002");
		((EditText) chat.findViewById(R.id.chat_edit)).append("你好");
		chat.findViewById(R.id.chat_biaoqing).performClick();
		((GridView) chat.findViewById(R.id.chat_biaoqinglay)).performItemClick(null, 0, 0);
		chat.findViewById(R.id.chat_send).performClick();

		// Known bytes are put in the app's files dir and returned as the picker result, so the
		// image message uploads content the other side can fetch and compare.
		File pic = write(new File(chat.getFilesDir(), "pic.png"), "picture");
		chat.findViewById(R.id.chat_add).performClick();
		chat.findViewById(R.id.chat_add_img).performClick();
		// Answers the activity that the add-image button started with RESULT_OK and the file's
		// URI; this result is what sends the image.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(pic)));

		// Switches the input to press-to-talk; ACTION_DOWN on the press area then picks the
		// private voiceFile that is read by reflection next.
		chat.findViewById(R.id.chat_talk).performClick();
		View press = chat.findViewById(R.id.chat_presstalk);
		press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The field is read only after ACTION_DOWN, because that is when the activity assigns it.
		Field clip = GroupChatActivity.class.getDeclaredField("voiceFile");
		clip.setAccessible(true);
		write((File) clip.get(chat), "voice"); // the microphone's part: the recorder's file
		// Lets just over a second pass between press and release, so the clip has a length past
		// one second when ACTION_UP sends it.
		Host.idle(1100);
		press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// The conversation row for the peer now shows the voice label, which proves the voice
		// message was the last one stored locally.
		assertEquals("语音", new TalkManage(chat).get("u1002").getContent());

		// Waits until three messages from the current user reach the second user's poll; they are
		// keyed by type, so the text, image and voice each appear once.
		Map<String, JSONObject> got = received(liToken, 3);
		assertEquals("你好[ee_1]", got.get("txt").getString("text"));
		// Media messages carry a URL, and fetching it must give back exactly the bytes written
		// above.
		assertEquals("picture", new String(Host.fetch(got.get("image").getString("url"))));
		assertEquals("voice", new String(Host.fetch(got.get("voice").getString("url"))));

		// The second user replies over HTTP with a message built by msg; the open chat screen must
		// show it with no action on this side.
		chat("send", "token", liToken, "to", me.getUserkey(), "group", "false", "msg", msg(li, me.getUserkey(), "收到"));
		Host.until(() -> Host.texts(chat).contains("收到"));
		ListView rows = (ListView) chat.findViewById(R.id.chat_listview);
		// Three sent messages plus one received make four rows.
		assertEquals(4, rows.getCount());
		// bound from the bottom up, a time shows unless the message above has the same one
		for (int i = 3; i >= 0; i--) {
			// Each row's time is formatted with DateUtil and compared with the row above; for i =
			// 0 there is no row above, so same is false and row 0's time always shows.
			String time = DateUtil.getInstance().getTime(((EMMessage) rows.getItemAtPosition(i)).getMsgTime());
			boolean same = i > 0 && time.equals(DateUtil.getInstance().getTime(((EMMessage) rows.getItemAtPosition(i - 1)).getMsgTime()));
			// getView gets a null convertView, so each row is inflated fresh for its own position
			// rather than reused.
			assertEquals(same ? View.GONE : View.VISIBLE, rows.getAdapter().getView(i, null, rows).findViewById(R.id.item_chat_time).getVisibility());
		}
		// the recorded clip is no sound a player takes: it is not played
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.item_chat_voices_content).performClick();
		assertFalse(Music.getInstance().isPlay);

		// A group chat opens with isgroup true; its user-info button leads to the member list
		// instead of a single profile.
		GroupChatActivity group = open(true, "Java学习群", "g3001");
		group.findViewById(R.id.chat_uinfo).performClick();
		// Host.next gives the activity the click started; its member list fills from the server
		// and must reach three rows.
		Activity members = Host.next();
		Host.until(() -> ((ListView) members.findViewById(R.id.groupuser_listview)).getCount() == 3);
		((EditText) group.findViewById(R.id.chat_edit)).append("大家好");
		group.findViewById(R.id.chat_send).performClick();
		// Only one new message is expected; its "to" is the group key, not the peer's, which is
		// what marks it as a group send.
		JSONObject m = received(liToken, 1).get("txt");
		assertEquals("大家好", m.getString("text"));
		assertEquals("g3001", m.getString("to"));
	}

	/**
	 * Three new users invite the first user and one of them also sends a text; the test answers
	 * each invitation, deletes one, and then checks the sorted friend list, the side bar and the
	 * conversation list.
	 */
	@Test
	public void contactsAnswerInvitationsAndListFriendsByLetter() throws Exception {
		User me = login(register("Me"));
		User wang = register("王小明"), anna = register("Anna"), dora = register("Dora");
		Robolectric.buildActivity(MainActivity.class).setup();
		String wangToken = token(wang), annaToken = token(anna);
		// All three invitations go through the service's invite endpoint with the same reason.
		for (String t : new String[] { wangToken, annaToken, token(dora) }) {
			chat("invite", "token", t, "to", me.getUserkey(), "reason", "你好");
		}
		chat("send", "token", wangToken, "to", me.getUserkey(), "group", "false", "msg", msg(wang, me.getUserkey(), "在吗"));
		// Both stores are filled by the app itself, not by the test: three invitation rows and a
		// talk row for the sender.
		Host.until(() -> new InvataManage(app()).getInvatations().size() == 3 && new TalkManage(app()).get(wang.getUserkey()) != null);

		ActivityController<TxlActivity> txl = Robolectric.buildActivity(TxlActivity.class).setup();
		// point1 is the invitations dot, as its later GONE check shows; it and point2 are both
		// visible before anything is answered.
		assertEquals(View.VISIBLE, txl.get().findViewById(R.id.txltop_point1).getVisibility());
		assertEquals(View.VISIBLE, txl.get().findViewById(R.id.txltop_point2).getVisibility());
		txl.get().findViewById(R.id.txltop_newfriend).performClick();
		ListView invitations = (ListView) Host.next().findViewById(R.id.invatation_listview);
		answer(invitations, "王小明", DialogInterface.BUTTON_POSITIVE, "已同意");
		answer(invitations, "Anna", DialogInterface.BUTTON_POSITIVE, "已同意");
		answer(invitations, "Dora", DialogInterface.BUTTON_NEGATIVE, "已拒绝");
		// A long press on row 0 removes that invitation, so both the list and the store drop from
		// three to two.
		invitations.getOnItemLongClickListener().onItemLongClick(invitations, null, 0, 0);
		assertEquals(2, invitations.getCount());
		assertEquals(2, new InvataManage(app()).getInvatations().size());
		// Accepting sends an accept event to the inviter's own session, and it must be the first
		// event that session polls.
		assertEquals("accept", chat("poll?token=" + annaToken).getJSONArray("events").getJSONObject(0).getString("type"));
		// The friends cache, stored under the user's key followed by "friends", must reach two:
		// the two accepted inviters, not the rejected one.
		Host.until(() -> ((List<?>) FileUtil.get(me.getUserkey() + "friends", app())).size() == 2);

		// The test relies on pause and resume to reload the contacts from that cache; the idle
		// gives the reload time to finish.
		txl.pause().resume();
		Host.idle(100);
		List<String> texts = Host.texts(txl.get());
		// A letter header sits one row before the first friend under it, so the window starts one
		// row before the Latin name and must read header, name, header, name.
		int at = texts.indexOf("Anna") - 1;
		assertEquals(Arrays.asList("A", "Anna", "W", "王小明"), texts.subList(at, at + 4));
		// With every invitation answered, the invitations dot hides.
		assertEquals(View.GONE, txl.get().findViewById(R.id.txltop_point1).getVisibility());
		View bar = txl.get().findViewById(R.id.txl_sidebar);
		// Touches the middle of slot 22 (counting from 0) of 27 equal slots on the side bar; the
		// list must then select the W section's only friend.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 22.5f / 27, 0));
		ListView friends = (ListView) txl.get().findViewById(R.id.txl_listview);
		assertEquals("王小明", ((User) friends.getItemAtPosition(friends.getSelectedItemPosition())).getUname());

		txl.get().findViewById(R.id.txltop_chatlist).performClick();
		Activity talks = Host.next();
		assertTrue(Host.texts(talks).containsAll(Arrays.asList("王小明", "在吗")));
		((ListView) talks.findViewById(R.id.chatlist_listview)).performItemClick(null, 0, 0);
		assertEquals(wang.getUserkey(), shadowOf(app()).getNextStartedActivity().getStringExtra("key"));
	}

	/**
	 * A friend's profile offers a chat and a stranger's offers an invitation; the add-friend path
	 * ends with the invitee polling the event.
	 */
	@Test
	public void userInfoOffersChatToFriendsAndAnInvitationToOthers() throws Exception {
		User dan = register("Dan");
		login(Host.login("13800000001", "123456"));
		Robolectric.buildActivity(MainActivity.class).setup();
		// The button label depends on the cached friend list, so the cache for the seeded key must
		// exist before the first profile opens.
		Host.until(() -> FileUtil.get("u1001friends", app()) != null);
		Activity friend = info("u1002");
		Host.until(() -> Host.texts(friend).contains("蓝海设计"));
		Button talk = (Button) friend.findViewById(R.id.userinfo_talk);
		assertEquals("发起聊天", talk.getText().toString());
		talk.performClick();
		assertEquals("u1002", shadowOf(app()).getNextStartedActivity().getStringExtra("key"));

		// A freshly registered user is not a friend, so the same button reads as add-friend and
		// opens the add-user screen.
		Activity other = info(dan.getUserkey());
		Host.until(() -> Host.texts(other).contains("Dan"));
		talk = (Button) other.findViewById(R.id.userinfo_talk);
		assertEquals("添加好友", talk.getText().toString());
		talk.performClick();
		Activity add = Host.next();
		Host.until(() -> Host.texts(add).contains("Dan"));
		((EditText) add.findViewById(R.id.adduser_edit)).setText("我是张三");
		add.findViewById(R.id.adduser_button).performClick();
		// After sending, the add screen finishes itself and shows a toast.
		Host.until(add::isFinishing);
		assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
		// The invitee's own session polls the event; type, sender key and reason are joined into
		// one string so all three are checked at once.
		JSONObject invite = chat("poll?token=" + token(dan)).getJSONArray("events").getJSONObject(0);
		assertEquals("invite u1001 我是张三", invite.getString("type") + " " + invite.getString("from") + " " + invite.getString("reason"));
	}

	/**
	 * A message and an invitation sent while the account is logged out must be stored and
	 * rebroadcast once it logs in and the main screen is built; a later accept, and a login of the
	 * same account elsewhere, are handled as well.
	 */
	@Test
	public void backgroundEventsAreStoredAndRebroadcast() throws Exception {
		User me = register("甲"), bob = register("Bob"), cat = register("Cat");
		// One-element array so the anonymous receiver can hand the intent out of its callback.
		final Intent[] got = new Intent[1];
		Context app = RuntimeEnvironment.getApplication();
		// Listens on MainActivity.NEWMESSAGE joined with the sender's key, the per-sender
		// broadcast the app sends when a new message is stored.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				got[0] = intent;
			}
		}, new IntentFilter(MainActivity.NEWMESSAGE + bob.getUserkey()));
		// sent while 甲 is away, they reach the app after the login, once the main screen is ready
		String bobToken = token(bob);
		chat("send", "token", bobToken, "to", me.getUserkey(), "group", "false", "msg", msg(bob, me.getUserkey(), "hi"));
		chat("invite", "token", bobToken, "to", me.getUserkey(), "reason", "加我");
		login(me);
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.until(() -> got[0] != null);
		// The talk row keeps both the text and the sender name that msg put in the uname
		// attribute.
		assertEquals("hi", new TalkManage(app).get(bob.getUserkey()).getContent());
		assertEquals("Bob", new TalkManage(app).get(bob.getUserkey()).getUname());

		// The logged-in account first asks to add the third user; that user's accept then arrives
		// as an event.
		EMContactManager.getInstance().addContact(cat.getUserkey(), "");
		chat("accept", "token", token(cat), "from", me.getUserkey());
		InvataManage invitations = new InvataManage(app);
		// Two rows: the offline invitation and the accept, told apart by their right-hand state
		// text.
		Host.until(() -> invitations.getInvatations().size() == 2);
		assertEquals("Bob", invitations.getInvatation(bob.getUserkey()).getName());
		assertEquals("请求加您为好友", invitations.getInvatation(bob.getUserkey()).getRight());
		assertEquals("同意加您为好友", invitations.getInvatation(cat.getUserkey()).getRight());

		// A second session for the logged-in account counts as a login elsewhere; the app must
		// show the conflict dialog and clear its current user.
		token(me);
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您的帐号在其他设备登录", shadowOf(dialog).getMessage().toString());
		assertNull(App.getCurrentUser());
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** UserInfoActivity for a userkey, as the contacts open it. */
	static Activity info(String key) {
		// The "user" extra carries only the key; the screen loads the rest itself.
		Intent intent = new Intent(app(), UserInfoActivity.class).putExtra("user", key);
		return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
	}

	/** Clicks the invitation of name and a dialog button; waits for the row's new state. */
	static void answer(ListView list, String name, int button, String state) {
		// Scans from row 0 until the name matches, so the name must be in the list.
		int i = 0;
		while (!((Invatation) list.getItemAtPosition(i)).getName().equals(name)) {
			i++;
		}
		list.performItemClick(null, i, 0);
		// The item click opens a dialog, and the chosen button answers it; the row keeps its
		// position, so the same index is checked for the new state.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Copied into a final local because the lambda can only capture effectively final values,
		// and i changes in the loop.
		final int row = i;
		Host.until(() -> state.equals(((Invatation) list.getItemAtPosition(row)).getRight()));
	}

	/** The chat screen as the app opens it. */
	static GroupChatActivity open(boolean group, String name, String key) {
		Intent intent = new Intent(app(), GroupChatActivity.class);
		intent.putExtra("isgroup", group).putExtra("name", name).putExtra("key", key);
		return Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
	}

	/** Polls as the second user until n messages from the first came; by message type. */
	static Map<String, JSONObject> received(String token, int n) {
		// Results build up across polls in one map, so messages spread over several polls still
		// count; a repeated type overwrites the earlier entry, so n counts distinct types.
		Map<String, JSONObject> got = new HashMap<String, JSONObject>();
		Host.until(() -> {
			try {
				JSONArray a = chat("poll?token=" + token).getJSONArray("messages");
				for (int i = 0; i < a.length(); i++) {
					// Only messages from the logged-in user count; anything else the poll returns
					// is skipped.
					if (a.getJSONObject(i).getString("from").equals(App.getCurrentUser().getUserkey())) {
						got.put(a.getJSONObject(i).getString("type"), a.getJSONObject(i));
					}
				}
			} catch (Exception e) {
				// The condition cannot throw checked exceptions, so any failure is rethrown as an
				// AssertionError and ends the test.
				throw new AssertionError(e);
			}
			// Stops only at exactly n types; more than n keeps the wait going.
			return got.size() == n;
		});
		return got;
	}

	static File write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		// Returns the same file so a caller can write it and use it in one expression.
		return file;
	}

	/** Registers a user with a new phone through UserDao and logs it in; the server's User. */
	static User register(String name) {
		// Each call takes a new phone from Host so registrations don't collide; the fixed password
		// is used again for the login that returns the server's User.
		String phone = Host.phone();
		Host.answer(h -> UserDao.getInstance().regist(phone, name, "pw1234", h));
		return AccountJobsTest.login(phone, "pw1234").getBean();
	}
	/** Logs the user in as the app does: App.setUser, then the chat login. */
	static User login(User user) {
		// App.setUser comes before the SDK login, as in the app. onError is ignored, so a failed
		// login leaves done false and the wait below never succeeds.
		App.setUser(user);
		final boolean[] done = new boolean[1];
		EMChatManager.getInstance().login(user.getUserkey(), user.getPassword(), new EMCallBack() {
			public void onSuccess() {
				done[0] = true;
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		Host.until(() -> done[0]);
		return user;
	}

	/** A chat session of the user, straight from the chat service. */
	static String token(User user) throws Exception {
		// Opens a session for the user as a separate client, returning the token that poll, send,
		// invite and accept take; calling it for the logged-in account is the login-elsewhere
		// case.
		return chat("login", "user", user.getUserkey(), "password", user.getPassword()).getString("token");
	}

	/** A text message from one user, as a chat client makes it. */
	static String msg(User from, String to, String text) throws Exception {
		// The id is made unique with System.nanoTime, and the sender's name goes in attrs.uname,
		// which the app stores as the talk's name.
		return new JSONObject().put("id", "m" + System.nanoTime()).put("from", from.getUserkey()).put("to", to)
				.put("chatType", "chat").put("type", "txt").put("time", System.currentTimeMillis())
				.put("attrs", new JSONObject().put("uname", from.getUname())).put("text", text).toString();
	}

	/** POSTs a form to the chat service (GET when form is empty); its JSON answer. */
	static JSONObject chat(String path, String... form) throws Exception {
		// The answer body is decoded as UTF-8 and parsed as one JSON object, so an answer that is
		// not a JSON object throws here.
		return new JSONObject(new String(Host.fetch("http://chat.example/chat/" + path, form), "UTF-8"));
	}
}
