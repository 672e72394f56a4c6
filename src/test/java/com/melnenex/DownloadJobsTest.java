/*
 * Drives the download manager and the download tab of the main screen end to end against the stub
 * server, and checks how a fresh DownloadManager restores saved records. Both tests share Host's
 * stub server, which setUp starts, and the manager that DownloadService hands out, which lives
 * across tests and so is emptied first. A slow network is made by holding the stub server's
 * monitor: every request blocks until the synchronized block ends, so deletes, pauses and resumes
 * can be clicked while downloads still wait. Rows are found by their title among the list's
 * laid-out children, not by adapter position.
 */
package com.melnenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler.State;
import com.melnenex.act.CourseActivity;
import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.activity.MainActivity;
import com.melnenex.contral.activity.MyDownActivity;
import com.melnenex.domain.DownLoadInfoList;
import com.melnenex.domain.DownloadInfo;
import com.melnenex.domain.DownloadInfos;
import com.melnenex.service.DownloadService;
import com.melnenex.util.DownloadManager;
import com.melnenex.util.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloads and the download manager's rules. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	/**
	 * Every download fetches this same video through the proxy, so each finished file can be
	 * compared with the single file the stub server serves.
	 */
	private static final String VIDEO = "http://cdn.example/video/v1.mp4";

	@Before
	public void setUp() throws Exception {
		// Starts the stub server once per JVM; later calls reuse it.
		Host.serve();
		// No current user, so a login left by an earlier test cannot change what the screens show.
		App.setUser(null);
	}

	/**
	 * Downloads started as CourseActivity starts them show in the download tab while the network
	 * holds them: two are deleted at once, one paused and resumed (again while connecting); they
	 * finish with the CDN's video, show among the finished ones, open the course with doneUri,
	 * delete; a finished file that is gone is dropped by MyDownActivity.
	 */
	@Test
	public void downloads() throws Exception {
		// The manager the screens use, taken from the service rather than built, so the rows and
		// the test see one list.
		DownloadManager dm = DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());
		// the manager outlives tests: start from an empty list
		while (dm.getDownloadInfoListCount() > 0) {
			// Always index 0: each removal shifts the rest down, and the loop ends once the count
			// reaches zero.
			dm.removeDownload(0);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.mytabhost_titlayout)).getChildAt(2).performClick();
		// Lets the download tab's fragment attach after the third tab is clicked.
		Host.idle(300);
		// Course ids 21 to 25 each get their own path; the nanoTime suffix keeps paths distinct
		// across runs, since lookups by path must find exactly one download.
		String a = target(21), b = target(22), c = target(25), d = target(24), e = target(23);
		ListView doing = (ListView) main.findViewById(R.id.list);
		// while the server is held the downloads stay in progress
		synchronized (Host.server()) {
			// All five requests wait on the held server, so none can finish before the deletes and
			// the pause below.
			dm.addNewDownload(VIDEO, "用户研究", e, 23, "http://cdn.example/img/c1.png", null);
			dm.addNewDownload(VIDEO, "交互原则", b, 22, "http://cdn.example/img/c2.png", null);
			dm.addNewDownload(VIDEO, "原型设计入门", a, 21, "http://cdn.example/img/c1.png", null);
			dm.addNewDownload(VIDEO, "演讲表达", c, 25, "http://cdn.example/img/c1.png", null);
			dm.addNewDownload(VIDEO, "沟通技巧", d, 24, "http://cdn.example/img/c2.png", null);
			// Switches to the finished list and back before the in-progress rows are read.
			main.findViewById(R.id.rbDone).performClick();
			main.findViewById(R.id.rbDoing).performClick();
			Host.idle(900);
			// the two rows shown are deleted within one collapse: each takes its own download
			row(doing, "用户研究").findViewById(R.id.delimg).performClick();
			row(doing, "交互原则").findViewById(R.id.delimg).performClick();
			// Each click must remove its own download to leave three; if both removed the same one
			// the count would stay at four and this wait would time out.
			Host.until(() -> doing.getCount() == 3);
			Host.idle(300);
			// Nothing has arrived while the server is held, so both progress and length read zero.
			assertEquals("0MB/0MB", text(row(doing, "原型设计入门"), R.id.jindu));
			// A removed download is no longer found by its path.
			assertEquals(-1, dm.getDinx(b));
			// A click on a waiting row pauses it: the button shows the start label again and the
			// state becomes CANCELLED.
			row(doing, "原型设计入门").findViewById(R.id.downimg).performClick();
			Host.idle(100);
			assertEquals("下载", text(row(doing, "原型设计入门"), R.id.downbtn));
			// The paused download is still in the list, found by its path.
			assertEquals(State.CANCELLED, dm.getDownloadInfo(dm.getDinx(a)).getState());
		}
		// Releasing the monitor lets the queued requests through; only c and d are awaited because
		// a is paused.
		Host.until(() -> dm.getDownloadInfo(dm.getDinx(c)).getState() == State.SUCCESS
				&& dm.getDownloadInfo(dm.getDinx(d)).getState() == State.SUCCESS);
		// Lets the finished downloads leave the in-progress list before a is resumed.
		Host.idle(900);
		synchronized (Host.server()) {
			// The resume is clicked while the server is held again, so the row sits in the
			// connecting label.
			row(doing, "原型设计入门").findViewById(R.id.downimg).performClick();
			Host.until(() -> "连接ing".equals(text(row(doing, "原型设计入门"), R.id.downbtn)));
			// paused and resumed again while connecting: the paused request leaves the file alone
			for (int i = 0; i < 2; i++) {
				// Each turn waits, then clicks: the first click pauses, the second resumes, so the
				// row ends connecting again.
				Host.idle(900);
				row(doing, "原型设计入门").findViewById(R.id.downimg).performClick();
			}
			Host.until(() -> "连接ing".equals(text(row(doing, "原型设计入门"), R.id.downbtn)));
		}
		// The stub server's copy of the video, read to check size and content.
		byte[] video = Files.readAllBytes(new File("stubs/server/files/video/v1.mp4").toPath());
		// The row leaves the in-progress list only once a finishes.
		Host.until(() -> row(doing, "原型设计入门") == null);
		DownloadInfo info = dm.getDownloadInfo(dm.getDinx(a));
		assertEquals(State.SUCCESS, info.getState());
		// Progress, length and bytes all equal the served file after two pauses and resumes.
		assertEquals(video.length, info.getProgress());
		assertEquals(video.length, info.getFileLength());
		assertArrayEquals(video, Files.readAllBytes(new File(a).toPath()));

		main.findViewById(R.id.rbDone).performClick();
		Host.idle(100);
		ListView done = (ListView) main.findViewById(R.id.donelist);
		// Deleting from the finished list removes both the file on disk and the record.
		row(done, "演讲表达").findViewById(R.id.delimg).performClick();
		Host.until(() -> row(done, "演讲表达") == null);
		assertFalse(new File(c).exists());
		assertEquals(-1, dm.getDinx(c));
		View rowA = row(done, "原型设计入门");
		assertEquals("0MB", text(rowA, R.id.msg));
		// A click on a finished row opens CourseActivity with the course id and the local file as
		// doneUri.
		done.performItemClick(rowA, done.getPositionForView(rowA), 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CourseActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(21, open.getLongExtra("courseid", 0));
		assertEquals(a, open.getStringExtra("doneUri"));

		// two finished files in a row are gone
		new File(a).delete();
		// a and d are both removed before the screen is built.
		new File(d).delete();
		// A separate screen over the same manager; it drops both finished records whose files are
		// gone.
		Activity my = Robolectric.buildActivity(MyDownActivity.class).setup().get();
		my.findViewById(R.id.rbDone).performClick();
		Host.idle(100);
		assertNull(row((ListView) my.findViewById(R.id.donelist), "原型设计入门"));
		assertEquals(-1, dm.getDinx(a));
		assertEquals(-1, dm.getDinx(d));
	}

	/**
	 * A new manager (the app starting again) turns the saved downloads that had not ended into
	 * cancelled ones, to be resumed, and keeps finished and failed ones; downloads are found by
	 * course and mili or by path.
	 */
	@Test
	public void savedDownloadStates() {
		// Robolectric's application, used both to save the list and to build the manager.
		Context context = RuntimeEnvironment.getApplication();
		DownLoadInfoList saved = new DownLoadInfoList();
		State[] states = { State.WAITING, State.STARTED, State.LOADING, State.SUCCESS, State.FAILURE, State.CANCELLED };
		for (int i = 0; i < states.length; i++) {
			DownloadInfos record = new DownloadInfos();
			record.setCourseId("7");
			record.setMili(String.valueOf(i));
			record.setFileSavePath("/d/" + i + ".mp4");
			record.setState(states[i]);
			saved.add(record);
		}
		// Saved under the key the manager reads when it is built, so the new manager starts from
		// these six records.
		FileUtil.save(saved, "DownLoadInfoList", context);
		// Built directly, not taken from the service, so it reads the saved list afresh.
		DownloadManager dm = new DownloadManager(context);
		State[] now = new State[dm.getDownloadInfoListCount()];
		for (int i = 0; i < now.length; i++) {
			now[i] = dm.getDownloadInfo(i).getState();
		}
		// WAITING, STARTED and LOADING come back CANCELLED so they can be resumed; SUCCESS,
		// FAILURE and CANCELLED are kept as they were.
		assertArrayEquals(new State[] { State.CANCELLED, State.CANCELLED, State.CANCELLED, State.SUCCESS,
				State.FAILURE, State.CANCELLED }, now);
		// Lookup by course id and mili returns the record's index: course 7 with mili 4 is the
		// fifth record, index 4; another course gives -1.
		assertEquals(4, dm.getDinx("7", "4"));
		assertEquals(-1, dm.getDinx("8", "4"));
		// Lookup by save path: the record made at i = 2 has this path; an unknown path gives -1.
		assertEquals(2, dm.getDinx("/d/2.mp4"));
		assertEquals(-1, dm.getDinx("/d/9.mp4"));
	}

	/** The file path CourseActivity gives a download of the course. */
	private static String target(long courseid) {
		// Course id, underscore and nanoTime under the save folder, for example 21_ followed by
		// the nanos and .mp4, made absolute.
		return new File(FileUtil.getSaveFilePath(), courseid + "_" + System.nanoTime() + ".mp4").getAbsolutePath();
	}

	/** The shown row of a download list whose title is the given one, or null. */
	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			// A child with height 0 is skipped, so a row that is not laid out is never taken for a
			// shown one.
			if (r.getHeight() > 0 && title.equals(text(r, R.id.title))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * The id must name a TextView inside the view.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
