/*
 * Checks MainActivity's side menu, its four bottom tabs and the group list of the second tab,
 * logged in and logged out, against the stub server. Login state comes from Host.login or
 * App.setUser, always before the activity is built, so each screen shows the state it is built
 * under. assertTab is the shared check: it idles the looper, finds the fragment in the tab content
 * and compares every tab's icon resource. tearDown logs out of the chat service so a chat login
 * does not carry into the next test.
 */
package com.melnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.activity.GroupChatActivity;
import com.melnenex.contral.activity.LectureActivity;
import com.melnenex.contral.activity.LoginActivity;
import com.melnenex.contral.activity.MainActivity;
import com.melnenex.contral.activity.SearchActivity;
import com.melnenex.contral.activity.SoftSetActivity;
import com.melnenex.contral.activity.TxlActivity;
import com.melnenex.contral.activity.WqkcActivity;
import com.melnenex.contral.activity.WywtActivity;
import com.melnenex.contral.fragment.CourseFragment;
import com.melnenex.contral.fragment.DownFragment;
import com.melnenex.contral.fragment.MainFragment;
import com.melnenex.contral.fragment.MyFragment;
import com.melnenex.util.FileUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Side menu, tabs and my groups on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.serve();
		// Robolectric's application, whose shadow records the screens started.
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Runs after every test, also those that never logged into chat.
		EMChatManager.getInstance().logout();
	}

	@Test
	public void sideMenu() {
		// Built after login so the side menu reads this user.
		Host.login("13800000001", "123456");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Name, level title and integral over the level's ceiling, as the side menu shows them for
		// this account.
		assertEquals(Arrays.asList("张三", "入门", "150/200"), Arrays.asList(text(m, R.id.left_name),
				text(m, R.id.left_intergral), text(m, R.id.left_interprotxt)));
		ProgressBar bar = (ProgressBar) m.findViewById(R.id.left_interpro);
		assertEquals(200, bar.getMax());
		assertEquals(150, bar.getProgress());
		ImageView photo = (ImageView) m.findViewById(R.id.left_photo);
		// The photo loads in the background; the wait ends when the 32-pixel head icon has
		// replaced the default image.
		Host.until(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 32);
		ListView items = (ListView) m.findViewById(R.id.left_listview);
		Class<?>[] screens = { WqkcActivity.class, SearchActivity.class, LectureActivity.class, TxlActivity.class,
				SoftSetActivity.class, WywtActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// Item positions 1 to 6 open these screens in order.
			items.performItemClick(null, i + 1, i + 1);
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		tabs(m).getChildAt(3).performClick();
		assertTab(m, 3, MyFragment.class);
		// Item 0 switches back to the home tab even from the user tab.
		items.performItemClick(null, 0, 0);
		assertTab(m, 0, MainFragment.class);

		App.setUser(null);
		MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Arrays.asList("未登录", "新手", "0/100"), Arrays.asList(text(out, R.id.left_name),
				text(out, R.id.left_intergral), text(out, R.id.left_interprotxt)));
		assertEquals(0, ((ProgressBar) out.findViewById(R.id.left_interpro)).getProgress());
		// Logged out, the photo is the default head drawable.
		assertEquals(R.drawable.defaulthead,
				shadowOf(((ImageView) out.findViewById(R.id.left_photo)).getDrawable()).getCreatedFromResId());
		((ListView) out.findViewById(R.id.left_listview)).performItemClick(null, 4, 4);
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		// A tap on the user block, logged out, opens the login screen.
		out.findViewById(R.id.left_uinfo).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabs() {
		App.setUser(null);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Four tabs, home selected at start.
		assertEquals(4, tabs(m).getChildCount());
		assertTab(m, 0, MainFragment.class);
		tabs(m).getChildAt(0).performClick();
		assertTab(m, 0, MainFragment.class);
		tabs(m).getChildAt(1).performClick();
		// The course tab needs a login: it toasts and the home tab stays selected.
		assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
		assertTab(m, 0, MainFragment.class);
		tabs(m).getChildAt(2).performClick();
		assertTab(m, 2, DownFragment.class);
		tabs(m).getChildAt(3).performClick();
		assertTab(m, 3, MyFragment.class);
		// Clicking the tab already shown keeps it shown.
		tabs(m).getChildAt(3).performClick();
		assertTab(m, 3, MyFragment.class);
		tabs(m).getChildAt(2).performClick();
		assertTab(m, 2, DownFragment.class);
		tabs(m).getChildAt(3).performClick();
		assertTab(m, 3, MyFragment.class);
		// A login after the screen was built is enough for the course tab on the same activity.
		Host.newUser();
		tabs(m).getChildAt(1).performClick();
		assertTab(m, 1, CourseFragment.class);
	}

	@Test
	public void myGroups() {
		// Logs into the app and into chat with the same user.
		ChatJobsTest.login(Host.login("13800000001", "123456"));
		final MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The groups are fetched after start and cached under the user's key; the tab is opened
		// only once they are saved.
		Host.until(() -> FileUtil.get("u1001groups", m) != null);
		tabs(m).getChildAt(1).performClick();
		// Runs the main looper's pending tasks without moving its clock.
		Host.idle(0);
		ListView groups = (ListView) m.findViewById(R.id.course_listview);
		assertEquals(2, groups.getAdapter().getCount());
		assertTrue(Host.texts(m).containsAll(Arrays.asList("Java学习群", "Android交流群")));
		assertEquals(View.GONE, m.findViewById(R.id.course_nogroup).getVisibility());
		groups.performItemClick(null, 0, 0);
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
		// Group key, name and the group flag travel as extras to the chat screen.
		assertEquals("g3001", chat.getStringExtra("key"));
		assertEquals("Java学习群", chat.getStringExtra("name"));
		assertTrue(chat.getBooleanExtra("isgroup", false));

		// A new user has no groups.
		ChatJobsTest.login(Host.newUser());
		MainActivity none = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Time for the group fetch to end before the tab is shown.
		Host.idle(1000);
		tabs(none).getChildAt(1).performClick();
		Host.idle(0);
		// With no groups the empty notice shows and the list has no rows.
		assertEquals(View.VISIBLE, none.findViewById(R.id.course_nogroup).getVisibility());
		assertEquals(0, ((ListView) none.findViewById(R.id.course_listview)).getAdapter().getCount());
	}

	private static LinearLayout tabs(MainActivity m) {
		return (LinearLayout) m.findViewById(R.id.mytabhost_titlayout);
	}

	private static String text(MainActivity m, int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	/** The fragment shown is of the class given, and only tab i has its selected icon. */
	private static void assertTab(MainActivity m, int i, Class<?> fragment) {
		Host.idle(0);
		Fragment shown = m.getSupportFragmentManager().findFragmentById(R.id.mytabhost_content);
		// The fragment must be of that class and its view actually shown, not only attached.
		assertTrue(fragment.isInstance(shown) && shown.getView().isShown());
		int[] normal = { R.drawable.tabbar_home_normal, R.drawable.tabbar_class_normal, R.drawable.tabbar_download_normal,
				R.drawable.tabbar_user_normal };
		int[] selected = { R.drawable.tabbar_home_selected, R.drawable.tabbar_class_selected,
				R.drawable.tabbar_download_selected, R.drawable.tabbar_user_selected };
		for (int j = 0; j < 4; j++) {
			TextView tab = (TextView) tabs(m).getChildAt(j);
			// The top compound drawable, index 1, of each tab: the selected icon only for tab i,
			// the normal one for the rest.
			assertEquals((j == i ? selected : normal)[j], shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId());
		}
	}
}
