/*
 * Test support shared by the suites: starts one stub server per JVM, routes HTTP through it with
 * the proxy properties, and drives Robolectric's main looper in real time so answers from network
 * threads get delivered. until() is the waiting step nearly everything builds on; answer(),
 * login() and newUser() use it to call DAOs as if synchronously. next(), texts() and find()
 * inspect what screens did or show. The server field is set once and read by tests that lock it to
 * stall requests.
 */
package com.melnenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.http.Header;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.melnenex.config.App;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.UserDao;
import com.melnenex.model.entity.User;

import stubserver.StubServer;

/**
 * The host's part for the start and the tests: the stub server behind the proxy properties, the
 * main looper idled until a result lands, and the screen an activity asked for.
 */
public final class Host {

	/**
	 * Set by the first serve; stays null if the proxy port property was already set before that.
	 */
	private static StubServer server;

	private Host() {
	}

	/** Starts the stub server once a JVM and points the proxy properties at it. */
	public static synchronized void serve() throws Exception {
		// The proxy port property marks a running server, so later calls reuse it.
		if (System.getProperty("http.proxyPort") == null) {
			// Port 0 lets the stub server pick a free port, read back for the property.
			server = StubServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	/**
	 * The stub server serve() started. It answers one request at a time under its own lock, so
	 * while a test holds that lock (synchronized) every request waits: a slow network on demand.
	 */
	public static StubServer server() {
		return server;
	}

	/** Idles the main looper, moving its clock, until done holds; fails after 15 seconds. */
	public static void until(BooleanSupplier done) {
		// A wall-clock deadline, because idle moves the looper's clock independently of real time.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each turn sleeps 50 ms and then runs the main looper's due tasks, so callbacks
			// posted by network threads get a chance to run.
			idle(50);
		}
	}

	/** Lets ms milliseconds pass, in real time and then on the main looper's clock. */
	public static void idle(long ms) {
		try {
			// The real sleep lets background threads progress; the looper idle then runs what they
			// posted and timers falling due within ms.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set for the caller; the looper still idles.
			Thread.currentThread().interrupt();
		}
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Creates, starts and resumes the activity the app last asked to open, or null. */
	@SuppressWarnings("unchecked")
	public static Activity next() {
		// Takes the newest started intent off the shadow's queue, so each call sees a new one.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// Built with the intent so the screen reads its extras; setup takes it through create,
			// start and resume.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the shown text views of a screen, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden or gone view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Makes a DAO call with a handler and returns the server's answer once it lands. */
	public static JSONObject answer(Consumer<OnBaseHandler> call) {
		// An array so the anonymous handler can hand the answer out.
		final JSONObject[] got = new JSONObject[1];
		// Only onSuccess is overridden; an answer that never reaches it leaves got empty, and
		// until fails after 15 seconds.
		call.accept(new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				got[0] = response;
			}
		});
		until(() -> got[0] != null);
		return got[0];
	}

	/** Logs in as the app does (UserDao.login, App.setUser) and returns the user. */
	public static User login(String phone, String password) {
		JsonData<User> data = new JsonData<User>(answer(h -> UserDao.getInstance().login(phone, null, password, h)),
				User.class);
		// A refused login fails the test with the server's message.
		if (!data.val()) {
			throw new AssertionError(data.getMessage());
		}
		// Made the current user, so screens built afterwards show it.
		App.setUser(data.getBean());
		return data.getBean();
	}

	/** A phone no one has yet: "139" and eight digits. */
	public static String phone() {
		// The last eight decimal digits of nanoTime, zero padded: 1234567890123 gives 13967890123.
		return String.format("139%08d", System.nanoTime() % 100000000L);
	}

	/** Registers a user with a new phone (password 123456) and logs it in. */
	public static User newUser() {
		String phone = phone();
		// The registration answer is not checked; the login that follows fails if it did not work.
		answer(h -> UserDao.getInstance().regist(phone, "u" + phone, "123456", h));
		return login(phone, "123456");
	}

	/** Clicks the load-more footer of an XListView. */
	public static void loadMore(ListView list) {
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
	}

	/** The bytes at a URL through the proxy, as the app's loaders fetch them: GET, or POST of a form. */
	public static byte[] fetch(String url, String... form) throws Exception {
		// Goes through the proxy properties serve set, so the stub server answers.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form.length > 0) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				// Arguments pair name and value, and only values are URL encoded: fetch(u, "a", "x
				// y") posts a=x+y.
				b.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			// Writing a body makes the request a POST.
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(b.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read returns -1 or 0.
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/** The first shown text view under root with this text, or null. */
	public static TextView find(View root, String text) {
		// A hidden view hides its whole subtree.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// Depth first, so the first match in layout order wins.
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
