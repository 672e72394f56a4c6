/*
 * Shows one course: it plays the course video, loads the course details into three tabs, and
 * handles favoriting, downloading and study records. onCreate reads the extras and builds the
 * views and fragments in init. It then starts the detail request and either plays the local file
 * or asks the server for a video URL. The course field stays null until the detail reply arrives,
 * so favoriting, downloading and recording do nothing before then. videoUri is set only by play
 * and decides whether onPause and restore save or seek a position. onResume stamps startTime and
 * onPause sends the record for that stretch.
 */
package com.melnenex.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.VideoView;

import com.melnenex.config.App;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.contral.fragment.CourseAuthorFrag;
import com.melnenex.contral.fragment.CourseCorrelationFrag;
import com.melnenex.contral.fragment.CourseDetailFrag;
import com.melnenex.domain.PlayerInfo;
import com.melnenex.domain.PlayerItem;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.CollectDao;
import com.melnenex.model.dao.CourseDao;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.StudyRecordDao;
import com.melnenex.model.entity.Course;
import com.melnenex.model.entity.StudyRecord;
import com.melnenex.service.DownloadService;
import com.melnenex.util.FileUtil;
import com.melnenex.view.TopBarView;

import java.io.File;
import java.sql.Timestamp;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 课程：播放视频，详情/相关课程/讲师三个标签，收藏，下载，学习记录。
 * extra "courseid"(long)，下载完成的课程另带 "doneUri"(文件路径)。
 */
public class CourseActivity extends BaseActivity {
	/** getVideoUrl的type：0播放 1下载 */
	private static final int PLAY = 0, DOWN = 1;

	/** 课程详情，加载后由各标签页读取 */
	public Course course;

	/**
	 * Read from the "courseid" extra, 0 when it is missing; its string form keys the saved play
	 * position and it starts each download file name.
	 */
	private long courseid;
	private String doneUri;
	/** 正在播放的地址 */
	private String videoUri;
	/**
	 * Holds the saved position and duration per course id; onPause writes to it and restore reads
	 * from it.
	 */
	private PlayerInfo playerInfo;
	/** 本次学习开始时间 */
	private Timestamp startTime;

	private TopBarView top;
	private VideoView videoView;
	private CheckBox favor;
	private Button down;
	private RadioButton rbDetail, rbCorrelation, rbAuthor;

	private CourseDetailFrag detailFrag;
	private CourseCorrelationFrag correlationFrag;
	private CourseAuthorFrag authorFrag;
	/**
	 * Index order matches showTab: 0 detail, 1 related courses, 2 author.
	 */
	private Fragment[] frags;

	/**
	 * Shared by the three tab buttons, the favorite checkbox and the download button.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rbDetail:
				showTab(0);
				break;
			case R.id.rbCorrelation:
				showTab(1);
				break;
			case R.id.rbAuthor:
				showTab(2);
				break;
			case R.id.shoucang_check:
				setCollect();
				break;
			case R.id.btn_down:
				getVideoUrl(DOWN);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		courseid = getIntent().getLongExtra("courseid", 0);
		doneUri = getIntent().getStringExtra("doneUri");
		playerInfo = new PlayerInfo(this);
		// init must come first, because the network callbacks and play use the views and fragments
		// it creates.
		init();
		getCourse();
		// 已下载的课程直接播放本地文件
		if (doneUri != null) {
			play(doneUri);
		} else {
			// Playback starts only in the reply callback, so the video stays empty if the request
			// fails.
			getVideoUrl(PLAY);
		}
	}

	private void init() {
		top = (TopBarView) findViewById(R.id.title_bar_layout);
		videoView = (VideoView) findViewById(R.id.video_view);
		favor = (CheckBox) findViewById(R.id.shoucang_check);
		down = (Button) findViewById(R.id.btn_down);
		rbDetail = (RadioButton) findViewById(R.id.rbDetail);
		rbCorrelation = (RadioButton) findViewById(R.id.rbCorrelation);
		rbAuthor = (RadioButton) findViewById(R.id.rbAuthor);

		// The MediaController supplies the play, pause and seek bar over the video.
		videoView.setMediaController(new MediaController(this));
		favor.setOnClickListener(clickListener);
		down.setOnClickListener(clickListener);
		rbDetail.setOnClickListener(clickListener);
		rbCorrelation.setOnClickListener(clickListener);
		rbAuthor.setOnClickListener(clickListener);

		detailFrag = new CourseDetailFrag();
		correlationFrag = new CourseCorrelationFrag();
		authorFrag = new CourseAuthorFrag();
		frags = new Fragment[] { detailFrag, correlationFrag, authorFrag };
		// All three fragments are added once and then only shown or hidden, so each keeps its
		// state across tab switches; the detail tab starts visible.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment f : frags) {
			ft.add(R.id.course_fragment_content, f);
		}
		ft.hide(correlationFrag).hide(authorFrag).commit();
	}

	/**
	 * 显示第i个标签页
	 */
	private void showTab(int i) {
		// One transaction shows index i and hides the rest; an i outside 0..2 would hide every
		// tab.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int j = 0; j < frags.length; j++) {
			if (j == i) {
				ft.show(frags[j]);
			} else {
				ft.hide(frags[j]);
			}
		}
		ft.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume, so each record covers one stretch in the foreground, from
		// onResume to onPause.
		startTime = new Timestamp(System.currentTimeMillis());
		// When a video is already loaded, coming back to the foreground seeks to the position
		// saved in onPause.
		restore();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only saves a position once something has been played; the position and duration are
		// stored under the course id before pausing.
		if (videoUri != null) {
			playerInfo.putInfo(String.valueOf(courseid), videoView.getCurrentPosition(),
					videoView.getDuration(), this);
			videoView.pause();
		}
		// Runs on every pause, so one visit can produce several study records.
		addRecord();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
	}

	/**
	 * 课程详情，加载后交给三个标签页
	 */
	private void getCourse() {
		// Asynchronous; until it succeeds, course is null and the tabs have no data.
		CourseDao.getInstance().getCourseDetail(courseid, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Course> data = new JsonData<Course>(response, Course.class);
				if (data.val()) {
					course = data.getBean();
					top.setTit(course.getTitle());
					// Comparing with Integer.valueOf(1) leaves the box unchecked when isfavor is
					// null or any other value.
					favor.setChecked(Integer.valueOf(1).equals(course.getIsfavor()));
					detailFrag.setCourseData(course);
					correlationFrag.setCourseid(course.getCourseid());
					authorFrag.getTea(course.getAuthorkey());
				} else {
					showShortToast(data.getMessage());
				}
			}
		});
	}

	/**
	 * 取视频地址，播放或下载
	 */
	private void getVideoUrl(final int type) {
		// When nobody is logged in, a null userkey is sent.
		String userkey = null;
		if (App.getCurrentUser() != null) {
			userkey = App.getCurrentUser().getUserkey();
		}
		// The same type value goes to the server and, in the callback, picks play or download.
		CourseDao.getInstance().getVideoUrl(userkey, type, String.valueOf(courseid), new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Course> data = new JsonData<Course>(response, Course.class);
				if (data.val()) {
					String url = data.getBean().getVideourl();
					if (type == PLAY) {
						play(url);
					} else {
						download(url);
					}
				} else {
					showShortToast(data.getMessage());
				}
			}
		});
	}

	/**
	 * Stores the URI first so restore and onPause treat a video as loaded, sets the path, seeks to
	 * any saved position, then starts.
	 */
	private void play(String uri) {
		videoUri = uri;
		videoView.setVideoPath(uri);
		restore();
		videoView.start();
	}

	/**
	 * 跳到上次保存的播放位置
	 */
	private void restore() {
		if (videoUri != null) {
			// The item is null when this course has no saved position, and playback then starts
			// from the beginning.
			PlayerItem item = playerInfo.getProgressById(String.valueOf(courseid));
			if (item != null) {
				videoView.seekTo(item.getProgress());
			}
		}
	}

	/**
	 * 收藏/取消收藏，需要登录
	 */
	private void setCollect() {
		// The click has already toggled the checkbox, so isChecked is the new state wanted: true
		// adds a favorite, false removes it.
		final boolean add = favor.isChecked();
		// Without a user or loaded details the toggle is undone; only the missing-login case shows
		// a message.
		if (App.getCurrentUser() == null || course == null) {
			favor.setChecked(!add);
			if (App.getCurrentUser() == null) {
				showShortToast("您还未登录");
			}
			return;
		}
		int type;
		if (add) {
			type = CollectDao.ADD;
		} else {
			type = CollectDao.DEL;
		}
		CollectDao.getInstance().setCollect(type, course.getCourseid(),
				new OnBaseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<Course> data = new JsonData<Course>(response, Course.class);
						if (data.val()) {
							// On success the course's isfavor is updated to match, so later
							// readers of course see the new state; on failure the checkbox is
							// toggled back.
							if (add) {
								course.setIsfavor(1);
								showShortToast("收藏成功");
							} else {
								course.setIsfavor(0);
								showShortToast("已取消收藏");
							}
						} else {
							favor.setChecked(!add);
							showShortToast(data.getMessage());
						}
					}
				});
	}

	/**
	 * 加入下载列表，文件存到 FileUtil.getSaveFilePath() 下
	 */
	private void download(String url) {
		// The title and cover come from course, so nothing is queued before the details load.
		if (course == null) {
			return;
		}
		// The name is courseid_millis.mp4, e.g. course 12 queued at millis 5000 gives 12_5000.mp4,
		// so repeated downloads of one course do not share a file.
		String target = new File(FileUtil.getSaveFilePath(), courseid + "_" + System.currentTimeMillis() + ".mp4")
				.getAbsolutePath();
		// 进度回调由下载列表在显示时挂上
		DownloadService.getDownloadManager(getApplicationContext()).addNewDownload(url, course.getTitle(),
				target, courseid, course.getCoverpage(), null);
		showShortToast("已加入下载");
	}

	/**
	 * 记录本次学习（登录后）
	 */
	private void addRecord() {
		// Skipped when logged out or before the details arrive.
		if (App.getCurrentUser() == null || course == null) {
			return;
		}
		StudyRecord record = new StudyRecord();
		record.setCourseid(course.getCourseid());
		record.setTitle(course.getTitle());
		// startTime comes from the last onResume and the end time is now.
		record.setStarttime(startTime);
		record.setEndtime(new Timestamp(System.currentTimeMillis()));
		// The handler overrides nothing, so the reply is not checked.
		StudyRecordDao.getInstance().addRecord(record, new OnBaseHandler() {
		});
	}
}
