/*
 * Robolectric tests that drive the account screens end to end against the server started by
 * Host.serve. They check the toasts, next activities and saved account that each step produces.
 * Screens are opened through open, which records their controllers so tearDown can destroy them
 * and log out of chat. newUser and login call UserDao directly through Host.answer to create
 * accounts and check passwords outside the screens. Verification codes are read back from log
 * entries under the SMSSDK tag.
 */
package com.melnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.activity.ForgetPwdActivity;
import com.melnenex.contral.activity.LauchActivity;
import com.melnenex.contral.activity.LoginActivity;
import com.melnenex.contral.activity.LoginRegistActivity;
import com.melnenex.contral.activity.MainActivity;
import com.melnenex.contral.activity.RegistActivity;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.UserDao;
import com.melnenex.model.entity.User;
import com.melnenex.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Start, choose, log in, register, reset password and their password rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() throws Exception {
		Host.serve();
		// Clears any current user so that no test starts logged in from an earlier one.
		App.setUser(null);
	}

	/** Screens this test built, destroyed after it so that their SMS handlers stop listening. */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
		// Logging out after each test keeps one test's chat session out of the next.
		EMChatManager.getInstance().logout();
	}

	/** The smoke test: without a saved account the splash ends on the choice screen. */
	@Test
	public void startWithoutAccountShowsChoice() {
		Activity splash = open(LauchActivity.class);
		// The splash does not finish during setup, so the test waits for it.
		Host.until(splash::isFinishing);
		// The activity the splash started once it finished.
		Activity next = Host.next();
		assertTrue(next instanceof LoginRegistActivity);
		// The choice screen offers to go on without an account.
		assertTrue(Host.texts(next).contains("直接体验"));
	}

	/**
	 * A saved account logs in during the splash, which then opens the main screen; a login
	 * slower than the splash is waited for.
	 */
	@Test
	public void startWithSavedAccountOpensMain() {
		String phone = newUser("pw1");
		// A saved account and password are what make the splash log in on its own.
		PreferenceUtil.getInstance().setAccount(phone);
		PreferenceUtil.getInstance().setPassword("pw1");
		// Frames move the clock only as the test idles it, so the splash lasts as on a device.
		ShadowChoreographer.setPaused(true);
		Activity splash;
		// the logins are held until the splash has turned once: it turns again and waits for them
		synchronized (Host.server()) {
			splash = open(LauchActivity.class);
			// The splash's rotation; its start time changes each time it turns again, which is how
			// a second turn is seen.
			Animation turn = ((ImageView) splash.findViewById(R.id.lauch_image)).getAnimation();
			long first = -1;
			// Up to 1000 steps of 50 ms: the first step records the start time, and the loop stops
			// once that time changes or the splash has finished.
			for (int i = 0; i < 1000 && !splash.isFinishing() && (first == -1 || turn.getStartTime() == first); i++) {
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				first = first == -1 ? turn.getStartTime() : first;
			}
			// The logins are still held, so the splash must still be waiting for them.
			assertFalse(splash.isFinishing());
		}
		// Leaving the synchronized block lets the logins answer, and the splash then finishes.
		Host.until(splash::isFinishing);
		Activity next = Host.next();
		assertTrue(next instanceof MainActivity);
		assertEquals(phone, App.getCurrentUser().getUphone());
		// The left_name view on the main screen shows the logged-in phone.
		assertEquals(phone, text(next, R.id.left_name));
	}

	/** Log in, register, or go on without an account. */
	@Test
	public void choiceOpensEachWay() {
		// One screen takes all three clicks; nextName removes each started intent, so every assert
		// sees only the latest click's target.
		Activity choice = open(LoginRegistActivity.class);
		choice.findViewById(R.id.loginregist_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextName(choice));
		choice.findViewById(R.id.loginregist_regist).performClick();
		assertEquals(RegistActivity.class.getName(), nextName(choice));
		choice.findViewById(R.id.loginregist_jump).performClick();
		assertEquals(MainActivity.class.getName(), nextName(choice));
		assertTrue(choice.isFinishing());
	}

	/**
	 * A wrong password shows the server's message; the right one closes the logged-out main
	 * screen and opens one with the user, whose chat session ends when the account logs in elsewhere.
	 */
	@Test
	public void loginShowsUserOnMain() throws Exception {
		String phone = newUser("pw3");
		// A main screen with no user, built first so the test can see the login close it.
		ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class).setup();
		Activity login = open(LoginActivity.class);
		type(login, R.id.login_uname, phone);
		type(login, R.id.login_pwd, "wrong");
		login.findViewById(R.id.login_login).performClick();
		// The refused login leaves the screen open for the second try.
		awaitToast("密码错误");
		type(login, R.id.login_pwd, "pw3");
		login.findViewById(R.id.login_login).performClick();
		// Android destroys the closed screen before a chat login over the network answers: the
		// main looper runs while the server is held, and the old screen goes once it is finished
		for (int i = 0; i < 1000 && !old.get().isFinishing(); i++) {
			// Sleeping outside the lock gives the other threads time to run between looper turns.
			Thread.sleep(10);
			synchronized (Host.server()) {
				shadowOf(Looper.getMainLooper()).idle();
				// Destroyed as soon as it is finishing, still inside the lock, so no server answer
				// comes before the destroy.
				if (old.get().isFinishing())
					old.pause().stop().destroy();
			}
		}
		Host.until(login::isFinishing);
		Activity main = Host.next();
		assertTrue(main instanceof MainActivity);
		assertEquals(phone, text(main, R.id.left_name));
		assertEquals(phone, PreferenceUtil.getInstance().getAccount());
		// ChatJobsTest.token is called with the current user; the dialog and the cleared user that
		// follow are what a login elsewhere must produce.
		ChatJobsTest.token(App.getCurrentUser());
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("下线通知", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(App.getCurrentUser());
	}

	/**
	 * A taken phone, a wrong code and empty passwords are refused; success opens the login
	 * pre-filled.
	 */
	@Test
	public void registerOpensLoginFilled() {
		Activity regist = open(RegistActivity.class);
		// This phone must already be registered on the server, since the taken-phone toast is
		// expected.
		type(regist, R.id.regist_phone, "13800000001");
		regist.findViewById(R.id.regist_getver).performClick();
		awaitToast("该用户已经注册");
		String phone = Host.phone();
		type(regist, R.id.regist_phone, phone);
		regist.findViewById(R.id.regist_getver).performClick();
		// Read back from the log, so it is the code sent to this phone.
		String code = code(phone);
		// wrong always returns a value that differs from the real code.
		type(regist, R.id.regist_ver, wrong(code));
		regist.findViewById(R.id.regist_regist).performClick();
		awaitToast("验证码错误");
		type(regist, R.id.regist_ver, code);
		// the server refuses empty passwords: its message shows and the progress dialog goes
		regist.findViewById(R.id.regist_regist).performClick();
		awaitToast("手机号和密码不能为空");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		type(regist, R.id.regist_password, "pw4");
		type(regist, R.id.regist_qrpassword, "pw4");
		regist.findViewById(R.id.regist_regist).performClick();
		Host.until(regist::isFinishing);
		Activity login = Host.next();
		assertTrue(login instanceof LoginActivity);
		// The login screen opens with the registered phone and password already in its fields.
		assertEquals(phone, edit(login, R.id.login_uname).getText().toString());
		assertEquals("pw4", edit(login, R.id.login_pwd).getText().toString());
		// Logging in through the API shows the account really exists with that password.
		assertTrue(login(phone, "pw4").val());
	}

	/** After a wrong code is refused, the right one sets the new password, which logs in. */
	@Test
	public void resetPasswordLogsIn() {
		String phone = newUser("old5");
		Activity forget = open(ForgetPwdActivity.class);
		type(forget, R.id.forgetpwd_phone, phone);
		forget.findViewById(R.id.forgetpwd_getver).performClick();
		String code = code(phone);
		type(forget, R.id.forgetpwd_yzm, wrong(code));
		// The new passwords are typed before the first commit, so only the wrong code can cause
		// that refusal.
		type(forget, R.id.forgetpwd_pwd, "new5");
		type(forget, R.id.forgetpwd_pwd2, "new5");
		forget.findViewById(R.id.forgetpwd_commit).performClick();
		awaitToast("验证码错误");
		type(forget, R.id.forgetpwd_yzm, code);
		forget.findViewById(R.id.forgetpwd_commit).performClick();
		awaitToast("修改成功");
		assertTrue(login(phone, "new5").val());
		// The new password works and the old one no longer does.
		assertFalse(login(phone, "old5").val());
	}

	/**
	 * Rule: with a right code, passwords that differ are refused in register and in reset; the
	 * same code then goes through with matching ones.
	 */
	@Test
	public void mismatchedPasswordsRefused() {
		String phone = Host.phone();
		Activity regist = open(RegistActivity.class);
		type(regist, R.id.regist_phone, phone);
		regist.findViewById(R.id.regist_getver).performClick();
		// The right code is typed, so any refusal is due to the passwords alone.
		type(regist, R.id.regist_ver, code(phone));
		type(regist, R.id.regist_password, "a1");
		type(regist, R.id.regist_qrpassword, "a2");
		regist.findViewById(R.id.regist_regist).performClick();
		awaitToast("两次输入的密码不一致");
		assertFalse(regist.isFinishing());
		// No account exists for the phone yet, so the refused register created nothing.
		assertEquals("用户不存在", login(phone, "a1").getMessage());
		type(regist, R.id.regist_qrpassword, "a1");
		regist.findViewById(R.id.regist_regist).performClick();
		// Fixing the confirmation alone, with the same code, completes the register.
		Host.until(regist::isFinishing);

		String user = newUser("old6");
		Activity forget = open(ForgetPwdActivity.class);
		type(forget, R.id.forgetpwd_phone, user);
		forget.findViewById(R.id.forgetpwd_getver).performClick();
		type(forget, R.id.forgetpwd_yzm, code(user));
		type(forget, R.id.forgetpwd_pwd, "b1");
		type(forget, R.id.forgetpwd_pwd2, "b2");
		forget.findViewById(R.id.forgetpwd_commit).performClick();
		awaitToast("两次输入的密码不一致");
		// The old password still works after the refused reset.
		assertTrue(login(user, "old6").val());
		type(forget, R.id.forgetpwd_pwd2, "b1");
		forget.findViewById(R.id.forgetpwd_commit).performClick();
		awaitToast("修改成功");
		assertTrue(login(user, "b1").val());
	}

	/**
	 * Each screen goes through create, start and resume, and is recorded for tearDown.
	 */
	private <T extends Activity> T open(Class<T> type) {
		ActivityController<T> c = Robolectric.buildActivity(type).setup();
		opened.add(c);
		return c.get();
	}

	/** Registers a new user through the API (as RegistActivity does) and returns its phone. */
	static String newUser(String pwd) {
		String phone = Host.phone();
		// Host.answer runs the DAO call with a handler and returns the server's answer; JsonData
		// parses it, and val() must be true. The phone is also passed as the user name.
		assertTrue(new JsonData<User>(Host.answer(h -> UserDao.getInstance().regist(phone, phone, pwd, h)), User.class).val());
		return phone;
	}

	/** The server's answer to a login by phone, as the app reads it. */
	static JsonData<User> login(String phone, String pwd) {
		// Package-visible so other tests can check passwords the same way; val() is false and
		// getMessage carries the server's reason when the login is refused.
		return new JsonData<User>(Host.answer(h -> UserDao.getInstance().login(phone, null, pwd, h)), User.class);
	}

	/** The SMS code the stand-in logged for the phone. */
	private static String code(String phone) {
		// Log lines read "code for <phone>: <code>", and the text after the prefix is the code.
		final String prefix = "code for " + phone + ": ";
		final String[] code = new String[1];
		Host.until(() -> {
			// All entries are scanned, so the last code logged for the phone wins if several were
			// sent.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK"))
				if (item.msg.startsWith(prefix))
					code[0] = item.msg.substring(prefix.length());
			return code[0] != null;
		});
		return code[0];
	}

	private static String wrong(String code) {
		// The two fixed values only guarantee a result that differs from the real code.
		return code.equals("111111") ? "222222" : "111111";
	}

	private static void awaitToast(String text) {
		Host.until(() -> ShadowToast.showedToast(text));
		// Resetting keeps a later wait for the same text from passing on this old toast.
		ShadowToast.reset();
	}

	private static EditText edit(Activity a, int id) {
		// The id belongs to a MyEditText, whose inner EditText always has the id
		// myedittext_edittext.
		return (EditText) a.findViewById(id).findViewById(R.id.myedittext_edittext);
	}

	private static void type(Activity a, int id, String text) {
		edit(a, id).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String nextName(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}
}
