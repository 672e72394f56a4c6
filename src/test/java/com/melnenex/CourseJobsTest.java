/*
 * Exercises the course detail, past-course, search and lecturer screens against the served back
 * end, driving the views under Robolectric and checking lists, toasts and stores. titles reads the
 * course rows of a list and unwraps the header/footer adapter that paging lists use. detail and
 * Host.answer read server state back through the app's own DAOs. Every test waits for the
 * asynchronous loads with Host.until before it asserts.
 */
package com.melnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.melnenex.act.CourseActivity;
import com.melnenex.act.R;
import com.melnenex.contral.activity.LectureActivity;
import com.melnenex.contral.activity.LectureDetailActivity;
import com.melnenex.contral.activity.SearchActivity;
import com.melnenex.contral.activity.WqkcActivity;
import com.melnenex.domain.PlayerInfo;
import com.melnenex.model.dao.CourseDao;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.StudyRecordDao;
import com.melnenex.model.entity.Course;
import com.melnenex.service.DownloadService;
import com.melnenex.util.DownloadManager;
import com.melnenex.util.FileUtil;
import com.melnenex.widget.KeywordsFlow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Course, past courses, search and lecturers. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.serve();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void course() {
		// A new user is made so the study record, favourite and download checks below start from
		// this user alone.
		Host.newUser();
		ActivityController<CourseActivity> ctl = Robolectric.buildActivity(CourseActivity.class,
				new Intent(app, CourseActivity.class).putExtra("courseid", 1L)).setup();
		final CourseActivity a = ctl.get();
		Host.until(() -> Host.texts(a).contains("从零开始学Java语法"));
		assertTrue(Host.texts(a).containsAll(Arrays.asList("Java入门", "讲师：王老师")));
		VideoView video = (VideoView) a.findViewById(R.id.video_view);
		// The video path is set only after the detail loads, so it is waited for on its own.
		Host.until(() -> shadowOf(video).getVideoPath() != null);
		assertEquals("http://cdn.example/video/v1.mp4", shadowOf(video).getVideoPath());

		a.findViewById(R.id.rbCorrelation).performClick();
		ListView related = (ListView) a.findViewById(R.id.xList);
		// All seven related courses come in the first page, so loading more gives the no-more-data
		// toast and the count stays at 7.
		Host.until(() -> titles(related).size() == 7);
		Host.loadMore(related);
		Host.until(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, titles(related).size());
		// without a network the footer stops at once
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The network is removed only around this one loadMore and restored at once; the footer,
		// the last row, must show its idle label again.
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.loadMore(related);
		shadowOf(cm).setActiveNetworkInfo(network);
		assertEquals("查看更多", ((TextView) ((ViewGroup) related.getAdapter().getView(related.getCount() - 1, null, related)).getChildAt(0)).getText().toString());
		a.findViewById(R.id.rbAuthor).performClick();
		Host.until(() -> Host.texts(a).containsAll(Arrays.asList("王老师", "课程数量：8")));

		// Each click toggles the favourite; the server's isfavor is read back through CourseDao
		// after each click, first 1 and then 0.
		a.findViewById(R.id.shoucang_check).performClick();
		Host.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Integer.valueOf(1), detail(1L).getIsfavor());
		a.findViewById(R.id.shoucang_check).performClick();
		Host.until(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Integer.valueOf(0), detail(1L).getIsfavor());

		// Seeking to 5000 before the pause and to 0 while paused shows that resume restores the
		// position saved on pause; PlayerInfo stores it under the course id as a string.
		video.seekTo(5000);
		ctl.pause();
		video.seekTo(0);
		ctl.resume();
		assertEquals(5000, video.getCurrentPosition());
		assertEquals(5000, new PlayerInfo(app).getProgressById("1").getProgress());
		// The study record list must hold exactly this course, once.
		Host.until(() -> {
			List<Course> history = new JsonData<Course>(
					Host.answer(h -> StudyRecordDao.getInstance().getRecordList(null, h)), Course.class).getList();
			return history.size() == 1 && history.get(0).getCourseid() == 1L;
		});

		DownloadManager downloads = DownloadService.getDownloadManager(app);
		// The count is taken relative to before, because the download manager may already hold
		// items.
		int before = downloads.getDownloadInfoListCount();
		a.findViewById(R.id.btn_down).performClick();
		Host.until(() -> "已加入下载".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, downloads.getDownloadInfoListCount());
		assertEquals("1", downloads.getDownloadInfo(before).getCourseId());

		// left while the next page of related courses is on its way: "no more data" finds no screen
		synchronized (Host.server()) {
			Host.loadMore(related);
			ctl.pause().stop().destroy();
		}
		Host.idle(1000);

		String done = FileUtil.getSaveFilePath() + "2_1.mp4";
		final CourseActivity b = Robolectric.buildActivity(CourseActivity.class,
				new Intent(app, CourseActivity.class).putExtra("courseid", 2L).putExtra("doneUri", done)).setup().get();
		// course is set on the activity once the detail load finishes; the path is checked after
		// that.
		Host.until(() -> b.course != null);
		assertEquals(done, shadowOf((VideoView) b.findViewById(R.id.video_view)).getVideoPath());
	}

	@Test
	public void pastCourses() {
		final WqkcActivity a = Robolectric.buildActivity(WqkcActivity.class).setup().get();
		final ListView rec = (ListView) a.findViewById(R.id.rec_listview);
		Host.until(() -> titles(rec).size() == 10);
		assertEquals("沟通技巧", titles(rec).get(0));
		a.findViewById(R.id.wqkc_rec).performClick();
		// Clicking the tab that is already selected keeps the same list shown.
		Host.idle(0);
		assertTrue(rec.isShown());

		a.findViewById(R.id.wqkc_all).performClick();
		// The all tab puts in a new view under the same id, so the test waits for a different
		// instance before reading it.
		Host.until(() -> a.findViewById(R.id.rec_listview) != rec);
		ListView all = (ListView) a.findViewById(R.id.rec_listview);
		// Pages of ten: 10, then 20, then 25, since the last page holds five; one more load gives
		// the no-more-data toast and leaves 25.
		Host.until(() -> titles(all).size() == 10);
		Host.loadMore(all);
		Host.until(() -> titles(all).size() == 20);
		Host.loadMore(all);
		Host.until(() -> titles(all).size() == 25);
		assertEquals("Java入门", titles(all).get(24));
		Host.loadMore(all);
		Host.until(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(25, titles(all).size());
		all.performItemClick(null, 1, 1);
		// The clicked row's course id is passed in the courseid extra.
		assertEquals(25L, shadowOf(app).getNextStartedActivity().getLongExtra("courseid", 0));

		a.findViewById(R.id.wqkc_bnz).performClick();
		// The filter button opens a popup of categories; each click narrows the list, from 15 to 8
		// to exactly four titles in order.
		Host.until(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		ListView bnz = (ListView) a.findViewById(R.id.bnz_listview);
		Host.find(pop.getContentView(), "编程开发").performClick();
		Host.until(() -> titles(bnz).size() == 15);
		Host.find(pop.getContentView(), "Android").performClick();
		Host.until(() -> titles(bnz).size() == 8);
		Host.find(pop.getContentView(), "Java基础").performClick();
		Host.until(() -> titles(bnz).equals(Arrays.asList("异常处理", "集合与泛型", "面向对象编程", "Java入门")));
		// Position 3 is the last of the four titles, whose course id is 1.
		bnz.performItemClick(null, 3, 3);
		assertEquals(1L, shadowOf(app).getNextStartedActivity().getLongExtra("courseid", 0));
		a.findViewById(R.id.wqkc_bnz).performClick();
		Host.until(() -> shadowOf(app).getLatestPopupWindow().isShowing());
		Host.find(shadowOf(app).getLatestPopupWindow().getContentView(), "Photoshop").performClick();
		// Picking another category after reopening the popup rebuilds the list, so it is looked up
		// again by id and must be shown with three titles.
		ListView again = (ListView) a.findViewById(R.id.bnz_listview);
		Host.until(() -> titles(again).size() == 3);
		assertTrue(again.isShown());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void search() throws Exception {
		final SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final KeywordsFlow flow = (KeywordsFlow) a.findViewById(R.id.search_flow);
		Host.until(() -> flow.getChildCount() > 0);
		List<String> seed = Arrays.asList("Java", "Android", "设计", "Photoshop", "沟通", "网络", "入门", "界面");
		for (int i = 0; i < flow.getChildCount(); i++) {
			// Keywords come from the server, so every word shown must be one of the seeded words,
			// in any order.
			assertTrue(seed.contains(((TextView) flow.getChildAt(i)).getText().toString()));
		}
		TextView word = (TextView) flow.getChildAt(0);
		// Clicking a keyword copies it into the search box, runs the search and hides the flow.
		word.performClick();
		EditText edit = (EditText) a.findViewById(R.id.search_edit);
		assertEquals(word.getText().toString(), edit.getText().toString());
		final ListView list = (ListView) a.findViewById(R.id.search_list);
		Host.until(() -> titles(list).size() > 0);
		assertEquals(View.GONE, flow.getVisibility());

		edit.setText("photoshop");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The expected three include titles that don't contain the query text, so results are not
		// a plain match on titles.
		Host.until(() -> titles(list).equals(Arrays.asList("海报设计", "抠图与合成", "Photoshop速成")));
		edit.setText("没有这门课");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.until(() -> titles(list).isEmpty());
		// A search with no results empties the list but keeps it shown, rather than bringing back
		// the keyword flow.
		assertEquals(View.VISIBLE, list.getVisibility());

		// the server has no keywords: none show
		List<?> keywords = (List<?>) field(field(Host.server(), "api"), "keywords");
		// The seeded keywords are copied and put back in finally, so later tests see the same
		// server list even if the check fails.
		List<?> seeded = new ArrayList<Object>(keywords);
		keywords.clear();
		try {
			SearchActivity none = Robolectric.buildActivity(SearchActivity.class).setup().get();
			// Waits a fixed time, since an empty flow gives nothing to wait for.
			Host.idle(1000);
			assertEquals(0, ((KeywordsFlow) none.findViewById(R.id.search_flow)).getChildCount());
		} finally {
			((List<Object>) keywords).addAll(seeded);
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		// Reads a field declared on the object's own class by reflection; getDeclaredField does
		// not look at superclasses.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void lecturers() {
		LectureActivity a = Robolectric.buildActivity(LectureActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.lecture_gridview);
		// Three lecturers; item 1 opens a detail page whose course list and course-count line must
		// both come to nine.
		Host.until(() -> grid.getAdapter().getCount() == 3);
		grid.performItemClick(null, 1, 1);
		final LectureDetailActivity d = (LectureDetailActivity) Host.next();
		assertNotNull(d);
		Host.until(() -> Host.texts(d).containsAll(Arrays.asList("李老师", "Android讲师", "移动开发专家")));
		ListView list = (ListView) d.findViewById(R.id.lecturedetail_listview);
		Host.until(() -> titles(list).size() == 9);
		assertTrue(Host.texts(d).contains("课程数：9"));
	}

	/** The course titles a list shows (without the list's own header and footer rows). */
	private static List<String> titles(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Paging lists wrap their adapter in HeaderViewListAdapter; unwrapping it counts only
		// course rows, and every item is cast to Course.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((Course) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	private static Course detail(long courseid) {
		// Fetches the detail through the app's DAO, so the test sees the server's current state
		// rather than what the screen shows.
		return new JsonData<Course>(Host.answer(h -> CourseDao.getInstance().getCourseDetail(courseid, h)), Course.class)
				.getBean();
	}
}
