/*
 * Runs the user area end to end against the stub server: the user tab of MainActivity and the
 * study record, favourites, signature, account and photo screens. Each test logs in or registers a
 * user through Host, builds the screen after that, then drives it with clicks and waits with
 * Host.until for a toast, a list size or App's current user to show the result. Intents a screen
 * starts are read from the application's shadow: started() only takes the intent, Host.next() also
 * builds the screen. The account test plays the camera and crop screens itself and passes their
 * results back through the activity's shadow.
 */
package com.melnenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnenex.act.CourseActivity;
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
import com.melnenex.contral.base.CropActivity;
import com.melnenex.model.dao.CollectDao;
import com.melnenex.model.dao.StudyRecordDao;
import com.melnenex.model.entity.StudyRecord;
import com.melnenex.model.entity.User;
import com.melnenex.util.FileUtil;
import com.melnenex.view.MyEditText;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My page, study records, favourites, signature, account and photo. */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest {

	@Before
	public void setUp() throws Exception {
		// Starts the stub server once per JVM.
		Host.serve();
		// No current user, so each test sets its own.
		App.setUser(null);
	}

	/**
	 * My page shows the user with VIP mark, integral and level; opens the rule screens and the
	 * five items; logging out clears the user, and logged out an item or the exit asks to log in.
	 */
	@Test
	public void myPage() {
		// The fixed account, which has the VIP mark, 150 integral and level 1.
		Host.login("13800000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mytabhost_titlayout);
		// The user tab is the fourth tab.
		tabs.getChildAt(3).performClick();
		Host.idle(200);
		assertEquals("张三", text(main, R.id.mf_uname));
		assertEquals(View.VISIBLE, main.findViewById(R.id.mf_vip).getVisibility());
		assertEquals("150", text(main, R.id.mf_integral));
		assertEquals("1", text(main, R.id.mf_level));
		main.findViewById(R.id.mf_integrallay).performClick();
		// Builds the screen the click asked for, so its shown texts can be checked.
		Activity rule = Host.next();
		assertTrue(rule instanceof IntegralRuleActivity && Host.texts(rule).contains("积分规则"));
		main.findViewById(R.id.mf_levellay).performClick();
		Activity level = Host.next();
		assertTrue(level instanceof LevelActivity && Host.texts(level).contains("等级说明"));
		ListView items = (ListView) main.findViewById(R.id.my_listview);
		Class<?>[] opened = { StuRecordActivity.class, MyCollectActivity.class, MyDownActivity.class,
				MySignActivity.class, MyAccountActivity.class };
		for (int i = 0; i < opened.length; i++) {
			// Item positions 0 to 4 open the five screens in order; logged in, none asks first.
			items.performItemClick(items.getChildAt(i), i, i);
			assertEquals(opened[i].getName(), started().getComponent().getClassName());
		}

		// a second tap before the page goes asks to log in
		View exit = main.findViewById(R.id.my_exit);
		exit.performClick();
		exit.performClick();
		// After the taps a dialog is showing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Host.idle(200);
		// Once the looper runs, App's current user is cleared.
		assertNull(App.getCurrentUser());
		// The user tab's views are gone until the tab is opened again.
		assertNull(main.findViewById(R.id.mf_uname));
		// Reopening the tab builds it logged out.
		tabs.getChildAt(3).performClick();
		Host.idle(200);
		assertEquals("未登录", text(main, R.id.mf_uname));
		assertEquals(View.GONE, main.findViewById(R.id.mf_vip).getVisibility());
		items = (ListView) main.findViewById(R.id.my_listview);
		// Logged out, an item asks first; confirming opens the login screen.
		items.performItemClick(items.getChildAt(0), 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未登录，是否登录?", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the button's click run on the looper before the intent is read.
		Host.idle(50);
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	/** Study records list the user's history from the server; a click opens the course. */
	@Test
	public void studyRecords() {
		Host.newUser();
		// One hour ago, so both records lie in the past.
		long start = System.currentTimeMillis() - 3600000;
		for (long courseid : new long[] { 3, 8 }) {
			final StudyRecord record = new StudyRecord();
			record.setCourseid(courseid);
			record.setStarttime(new Timestamp(start));
			// An end 125000 ms after the start is shown as two minutes five seconds.
			record.setEndtime(new Timestamp(start + 125000));
			// Course 3 is recorded before course 8.
			Host.answer(h -> StudyRecordDao.getInstance().addRecord(record, h));
		}
		Activity records = Robolectric.buildActivity(StuRecordActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.sturecord_listview);
		// Two rows once the history has loaded.
		Host.until(() -> list.getChildCount() == 2);
		assertTrue(Host.texts(records).containsAll(Arrays.asList("Android入门", "集合与泛型", "2分5秒")));
		// The first row is course 8, the record added last.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent course = started();
		assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(8, course.getLongExtra("courseid", 0));
	}

	/**
	 * Favourites list the user's courses; the swipe menu's delete asks the server, then drops the
	 * row, each answer its own row when two deletes are on their way.
	 */
	@Test
	public void favourites() throws Exception {
		Host.newUser();
		// Three favourites stored through the DAO before the screen loads them.
		for (long courseid : new long[] { 3, 8, 5 }) {
			Host.answer(h -> CollectDao.getInstance().setCollect(CollectDao.ADD, courseid, h));
		}
		Activity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView list = (ListView) collect.findViewById(R.id.mycollect_listview);
		Host.until(() -> list.getChildCount() == 3);
		assertTrue(Host.texts(collect).contains("Android入门"));
		for (int i = 0; i < 2; i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			// Dragging left opens the row's swipe menu.
			swipeLeft(list, row);
			// The row's first child is the menu and the menu's first child is delete.
			View delete = ((ViewGroup) row.getChildAt(0)).getChildAt(0);
			assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());
			delete.performClick();
			// the first answer lands before the second delete
			Thread.sleep(500);
		}
		// All three rows remain: the answers are queued on the main looper, which has not run
		// since the clicks.
		assertEquals(3, list.getAdapter().getCount());
		// Once the looper runs, each answer drops its own row, leaving one.
		Host.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		Host.idle(100);
		assertEquals(1, list.getChildCount());
		assertFalse(Host.texts(collect).contains("Android入门"));
		// The two swiped rows are gone and the third is kept.
		assertTrue(Host.texts(collect).contains("集合与泛型"));
		// A fresh screen loads from the server again, so the deletes were stored there and not
		// only in the list.
		Activity again = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView kept = (ListView) again.findViewById(R.id.mycollect_listview);
		Host.until(() -> kept.getChildCount() == 1);
		assertTrue(Host.texts(again).contains("集合与泛型"));
	}

	/** The signature is edited and saved as the user's details, on the server too. */
	@Test
	public void signature() {
		String phone = Host.newUser().getUphone();
		Activity sign = Robolectric.buildActivity(MySignActivity.class).setup().get();
		EditText field = (EditText) sign.findViewById(R.id.mysign_sign);
		// A new user has no signature yet.
		assertEquals("", field.getText().toString());
		// Leading and trailing spaces are trimmed before saving.
		field.setText("  每天进步一点 ");
		sign.findViewById(R.id.mysign_commit).performClick();
		Host.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("每天进步一点", App.getCurrentUser().getDetails());
		// Logging in again reads the details back from the server.
		assertEquals("每天进步一点", Host.login(phone, "123456").getDetails());
	}

	/**
	 * The account screen: a camera picture is cropped, uploaded through qiniu and set as head
	 * icon, which the CDN then serves; rename; company and position; a wrong old password is
	 * refused, the right one changes it.
	 */
	@Test
	public void account() throws Exception {
		String phone = Host.newUser().getUphone();
		Activity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		ListView items = (ListView) account.findViewById(R.id.myaccount_listview);
		// Item 0 is the head icon; the dialog's item 0 asks for a camera picture.
		items.performItemClick(items.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity shadow = shadowOf(account);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		// The camera intent names the file to write; the test copies a stub image there.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File("stubs/server/files/img/c1.png").toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// An OK result makes the screen start the crop screen with that picture.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent toCrop = shadow.getNextStartedActivityForResult().intent;
		Activity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
		// The crop screen shows the picture at 36 by 36.
		assertEquals("36x36", size((ImageView) crop.findViewById(R.id.ImageView_image)));
		crop.findViewById(R.id.confirm_button).performClick();
		Intent cropped = shadowOf(crop).getResultIntent();
		// The crop result is handed back as the account screen's result; its intent carries the
		// cropped file's path.
		shadow.receiveResult(toCrop, shadowOf(crop).getResultCode(), cropped);
		Host.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		String icon = App.getCurrentUser().getHeadicon();
		// The new head icon's URL lies under the user's key on the CDN.
		assertTrue(icon, icon.startsWith("http://cdn.example/user/" + App.getCurrentUser().getUserkey() + "/headicon/"));
		// The CDN returns exactly the cropped file's bytes, fetched through the stub proxy.
		assertArrayEquals(Files.readAllBytes(new File(cropped.getStringExtra("path")).toPath()), Host.fetch(icon));

		// Item 1 renames; the field starts with the current name.
		items.performItemClick(items.getChildAt(1), 1, 1);
		Activity rename = Host.next();
		MyEditText name = (MyEditText) rename.findViewById(R.id.rename_newname);
		assertEquals(App.getCurrentUser().getUname(), name.getText());
		name.setEditText("小明");
		rename.findViewById(R.id.rename_commit).performClick();
		Host.until(() -> "小明".equals(App.getCurrentUser().getUname()));

		// Item 2 edits company and position.
		items.performItemClick(items.getChildAt(2), 2, 2);
		Activity info = Host.next();
		((MyEditText) info.findViewById(R.id.upuinfo_company)).setEditText("星光科技");
		((MyEditText) info.findViewById(R.id.upuinfo_profession)).setEditText("产品经理");
		info.findViewById(R.id.upuinfo_commit).performClick();
		// Only position is awaited; company is checked after the final login.
		Host.until(() -> "产品经理".equals(App.getCurrentUser().getPosition()));

		items.performItemClick(items.getChildAt(3), 3, 3);
		Activity pwd = Host.next();
		((MyEditText) pwd.findViewById(R.id.uppwd_oldpwd)).setEditText("000000");
		((MyEditText) pwd.findViewById(R.id.uppwd_newpwd)).setEditText("abcdef");
		((MyEditText) pwd.findViewById(R.id.uppwd_newpwd2)).setEditText("abcdef");
		// The refusal is checked right after the click, with no wait.
		pwd.findViewById(R.id.uppwd_commit).performClick();
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		((MyEditText) pwd.findViewById(R.id.uppwd_oldpwd)).setEditText("123456");
		pwd.findViewById(R.id.uppwd_commit).performClick();
		Host.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Logging in with the new password shows the change took; the stored user also keeps icon,
		// name and company.
		User saved = Host.login(phone, "abcdef");
		assertEquals(icon, saved.getHeadicon());
		assertEquals("小明", saved.getUname());
		assertEquals("星光科技", saved.getCompany());
	}

	/** The photo screen shows a head icon from the CDN or a chat picture from a file; a tap closes it. */
	@Test
	public void photo() throws Exception {
		// A picture stored in the app's save folder, opened by its local path.
		File picture = new File(FileUtil.getSaveFilePath(), "chat.png");
		Files.copy(new File("stubs/server/files/img/c2.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		String[] paths = { "http://cdn.example/img/h1.png", picture.getPath() };
		// The sizes the two pictures show at, in the same order as paths.
		String[] sizes = { "32x32", "64x36" };
		for (int i = 0; i < paths.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("path", paths[i]);
			Activity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
			ImageView view = (ImageView) photo.findViewById(R.id.photo_photo);
			String size = sizes[i];
			// the loading image (48x48) shows first
			Host.until(() -> view.getDrawable() instanceof BitmapDrawable && size.equals(size(view)));
			// A tap on the photo finishes the screen.
			view.performClick();
			assertTrue(photo.isFinishing());
		}
	}

	/** The activity the app last started, not built. */
	private static Intent started() {
		// Takes the newest started intent off the application shadow's queue.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String size(ImageView view) {
		// The drawable must already be a BitmapDrawable; photo() checks that before calling.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Drags a row of the list from its right end two thirds of its width to the left. */
	private static void swipeLeft(ListView list, View row) {
		// Halfway down the row, 10 px in from its right edge.
		float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		// Down, a 30 px move that starts the drag, a move two thirds of the width left, and the up
		// at that point.
		float[] xs = { x, x - 30, x - row.getWidth() * 2 / 3f, x - row.getWidth() * 2 / 3f };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			// All events share the down time t and are 20 ms apart.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0);
			list.dispatchTouchEvent(e);
			// Each event is recycled once it has been dispatched.
			e.recycle();
		}
	}
}
