package com.melnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.melnenex.config.App;
import com.melnenex.contral.activity.MainActivity;
import com.melnenex.db.InvataManage;
import com.melnenex.db.TalkManage;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.UserDao;
import com.melnenex.model.entity.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 14 (chat), 15 (contacts), 16 (user info / add friend) and 26 (background events), with the
 * second user of each chat talking to the chat service directly over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	private static long phones = System.nanoTime() % 100000000;

	@Before
	public void setUp() throws Exception {
		Host.serve();
	}

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	@Test
	public void backgroundEventsAreStoredAndRebroadcast() throws Exception {
		User me = login(register("甲"));
		User bob = register("Bob"), cat = register("Cat");
		Robolectric.buildActivity(MainActivity.class).setup();
		final Intent[] got = new Intent[1];
		Context app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				got[0] = intent;
			}
		}, new IntentFilter(MainActivity.NEWMESSAGE + bob.getUserkey()));
		String bobToken = token(bob);
		chat("send", "token", bobToken, "to", me.getUserkey(), "group", "false", "msg", msg(bob, me.getUserkey(), "hi"));
		Host.until(() -> got[0] != null);
		assertEquals("hi", new TalkManage(app).get(bob.getUserkey()).getContent());
		assertEquals("Bob", new TalkManage(app).get(bob.getUserkey()).getUname());

		chat("invite", "token", bobToken, "to", me.getUserkey(), "reason", "加我");
		EMContactManagerInvite(cat);
		chat("accept", "token", token(cat), "from", me.getUserkey());
		InvataManage invitations = new InvataManage(app);
		Host.until(() -> invitations.getInvatations().size() == 2);
		assertEquals("Bob", invitations.getInvatation(bob.getUserkey()).getName());
		assertEquals("请求加您为好友", invitations.getInvatation(bob.getUserkey()).getRight());
		assertEquals("同意加您为好友", invitations.getInvatation(cat.getUserkey()).getRight());

		token(me);
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(App.getUser_2());
	}

	private static void EMContactManagerInvite(User to) throws Exception {
		com.easemob.chat.EMContactManager.getInstance().addContact(to.getUserkey(), "");
	}

	/** Registers a user with a new phone through UserDao and logs it in; the server's User. */
	static User register(String name) {
		String phone = "137" + String.format("%08d", phones++ % 100000000);
		final JSONObject[] r = new JSONObject[1];
		UserDao.getInstance().regist(phone, name, "pw1234", answer(r));
		Host.until(() -> r[0] != null);
		r[0] = null;
		UserDao.getInstance().login(phone, null, "pw1234", answer(r));
		Host.until(() -> r[0] != null);
		return new JsonData<User>(r[0], User.class).getBean();
	}

	/** Logs the user in as the app does: App.setUser, then the chat login. */
	static User login(User user) {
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

	private static OnBaseHandler answer(final JSONObject[] r) {
		return new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				r[0] = response;
			}
		};
	}

	/** A chat session of the user, straight from the chat service. */
	static String token(User user) throws Exception {
		return chat("login", "user", user.getUserkey(), "password", user.getPassword()).getString("token");
	}

	/** A text message from one user, as a chat client makes it. */
	static String msg(User from, String to, String text) throws Exception {
		return new JSONObject().put("id", "m" + System.nanoTime()).put("from", from.getUserkey()).put("to", to)
				.put("chatType", "chat").put("type", "txt").put("time", System.currentTimeMillis())
				.put("attrs", new JSONObject().put("uname", from.getUname())).put("text", text).toString();
	}

	/** POSTs a form to the chat service (GET when form is empty); its JSON answer. */
	static JSONObject chat(String path, String... form) throws Exception {
		return new JSONObject(new String(fetch("http://chat.example/chat/" + path, form), "UTF-8"));
	}

	static byte[] fetch(String url, String... form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form.length > 0) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				b.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(b.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
