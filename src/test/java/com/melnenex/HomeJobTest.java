/*
 * Checks the home tab of MainActivity against the stub server: the cached courses first, turning
 * banners, footer-driven paging and opening a course; then LoopImgs fed from arrays and JsonData
 * reading the server's answers. Every wait goes through Host.until, which moves the main looper
 * until the wanted view state appears. List positions count two header rows before the first
 * course, so rows() subtracts headers and footers while getItemAtPosition and click use raw
 * positions.
 */
package com.melnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.liyh.widget.XListView;
import com.melnenex.act.CourseActivity;
import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.activity.MainActivity;
import com.melnenex.model.dao.CourseDao;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.entity.Course;
import com.melnenex.model.entity.User;
import com.melnenex.util.FileUtil;
import com.melnenex.view.LoopImgs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Home and the list rules under it: the server's codes as JsonData reads them, paging
 * by the last course's id, and row positions behind the lists' header rows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	@Before
	public void setUp() throws Exception {
		// Starts the stub server once per JVM.
		Host.serve();
		// No user, so home shows what a visitor sees.
		App.setUser(null);
	}

	/**
	 * The cached list shows first; then banners and the server's courses, pages loaded by
	 * the footer until "no more data"; a click on a row opens that row's course; closed, the
	 * banners stop.
	 */
	@Test
	public void homeListsCoursesAndOpensOne() {
		Course cached = new Course();
		cached.setCourseid(99L);
		cached.setTitle("缓存课程");
		List<Course> cache = new ArrayList<Course>();
		cache.add(cached);
		// Saved under the key home reads before the server answers.
		FileUtil.save(cache, "mCourses", App.getContext());
		// Created and started but not resumed: the cached course must already be in the list at
		// this point.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start();
		XListView list = (XListView) c.get().findViewById(R.id.main_listview);
		// Position 2 is the first course row, behind two header rows.
		assertEquals("缓存课程", ((Course) list.getItemAtPosition(2)).getTitle());
		Activity main = c.resume().visible().get();
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.loopimg_dots);
		// The server's first page gives ten course rows and three banner dots.
		Host.until(() -> rows(list) == 10 && dots.getChildCount() == 3);
		// a drag on the banners stops their turning; when the gesture is cancelled they turn again
		ViewPager banners = (ViewPager) main.findViewById(R.id.loopimg_viewpager);
		// Noted before the drag, to see the banners turn again afterwards.
		int shown = banners.getCurrentItem();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL };
		for (int i = 0; i < actions.length; i++) {
			// A down at x 200 then moves to x 99 and 98 drag leftwards; the cancel at x 97 ends
			// the gesture, with all events at y 5 and 10 ms apart.
			banners.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], i == 0 ? 200 : 100 - i, 5, 0));
		}
		Host.until(() -> banners.getCurrentItem() > shown);
		// Course ids fall by one per row from 25: position 12 holds 15 and position 14 holds 13.
		assertEquals(25L, (long) ((Course) list.getItemAtPosition(2)).getCourseid());
		// The server's first page has replaced the cached list of one.
		assertEquals(10, ((List<?>) FileUtil.get("mCourses", main)).size());
		// Each footer click loads the courses after the last id shown: ten more, then five, then
		// the past-the-end answer.
		Host.loadMore(list);
		Host.until(() -> rows(list) == 20);
		assertEquals(15L, (long) ((Course) list.getItemAtPosition(12)).getCourseid());
		Host.loadMore(list);
		Host.until(() -> rows(list) == 25);
		Host.loadMore(list);
		// The third load past the end only shows the no-more-data toast and adds no rows.
		Host.until(() -> ShadowToast.showedToast("无更多数据"));
		assertEquals(25, rows(list));
		// Position 14 is the thirteenth course row, id 13.
		assertEquals(13L, click(list, 14).getLongExtra("courseid", 0));

		// a closed screen's banners turn no more
		c.pause().stop().destroy();
		// Page noted after destroy; 3.5 seconds later it has not moved.
		int last = banners.getCurrentItem();
		Host.idle(3500);
		assertEquals(last, banners.getCurrentItem());
	}

	/** Rule: banners set from arrays: an empty one sets nothing, and a tap on an image opens nothing. */
	@Test
	public void bannersFromArrays() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LoopImgs loop = new LoopImgs(a);
		// An empty int array and an empty String array, set before attach, must change nothing and
		// not throw.
		loop.setData(new int[0]);
		loop.setData(new String[0]);
		a.setContentView(loop);
		Host.idle(100);
		// One image after attach; its page is tapped and no screen is started.
		loop.setData(new String[] { "http://cdn.example/img/b1.png" });
		Host.idle(100);
		ViewGroup pages = (ViewGroup) loop.findViewById(R.id.loopimg_viewpager);
		pages.getChildAt(0).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Rule: a page (code 0), a page past the end (code 2) and an error, as JsonData reads them. */
	@Test
	public void jsonDataReadsServerCodes() {
		// No start id: the first page, code 0, ten courses.
		JsonData<Course> page = courses(null);
		assertTrue(page.val());
		assertFalse(page.isNoMore());
		assertEquals(10, page.getList().size());
		// Start id 1 has no courses after it: code 2 reads as not valid and as no more.
		JsonData<Course> past = courses(1L);
		assertFalse(past.val());
		assertTrue(past.isNoMore());
		// A refused login is neither valid nor no-more, and its message is kept.
		JsonData<User> error = AccountJobsTest.login("13800000001", "wrong");
		assertFalse(error.val());
		assertFalse(error.isNoMore());
		assertEquals("密码错误", error.getMessage());
	}

	private static JsonData<Course> courses(Long startid) {
		// CourseDao.ALL with an optional start id; Host.answer blocks until the JSON lands.
		return new JsonData<Course>(Host.answer(h -> CourseDao.getInstance().getList(CourseDao.ALL, startid, h)), Course.class);
	}

	/** Course rows: the list's rows less its header and footer rows. */
	private static int rows(ListView list) {
		// Only course rows: the header rows and the load-more footer are left out.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Clicks the row at the list position and returns the screen it asked to open. */
	private static Intent click(ListView list, int position) {
		// The row view comes from the adapter, so the click works whether or not that row is laid
		// out.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Every row click here must open CourseActivity.
		assertEquals(CourseActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
