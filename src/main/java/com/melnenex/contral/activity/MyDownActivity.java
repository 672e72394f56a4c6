/*
 * Shows the downloads held by the DownloadService's DownloadManager in two tabs: unfinished
 * downloads on a SwipeDownListView and finished ones on a SwipeFavorListView, with only one list
 * visible at a time. initdoingdata and getDoneData rebuild each tab from the manager's
 * DownloadInfo entries. They turn each entry into a display item with a title and sizes in MB, and
 * unfinished items also get a button icon and label for their state. The type field records the
 * chosen tab so onStart can reload it on every return to the screen, and onPause detaches the
 * manager's handlers. While the finished tab is built, finished entries whose file is gone are
 * deleted from the manager.
 */
package com.melnenex.contral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.melnenex.act.CourseActivity;
import com.melnenex.act.R;
import com.melnenex.contral.adapter.SwipeDoneAdapter;
import com.melnenex.contral.adapter.SwipeDownAdapter;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.domain.DownloadInfo;
import com.melnenex.domain.SwipeDownItem;
import com.melnenex.domain.SwipeFavorItem;
import com.melnenex.service.DownloadService;
import com.melnenex.util.CastUtil;
import com.melnenex.util.DownloadManager;
import com.melnenex.util.FileUtil;
import com.melnenex.util.ValidateUtil;
import com.melnenex.view.TopBarView;
import com.melnenex.widget.SwipeDownListView;
import com.melnenex.widget.SwipeFavorListView;
import com.melnenex.widget.SwipeFavorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MyDownActivity extends BaseActivity {

	private TopBarView top;
	private SwipeDownListView mListView;
	private SwipeFavorListView dListView;
	private TextView sdtxt;
	private SwipeDownAdapter swipeDownAdapter;
	private SwipeDoneAdapter swipeDoneAdapter;
	private List<SwipeDownItem> swipeItems = new ArrayList<SwipeDownItem>();
	private List<SwipeFavorItem> swipeDoneItems = new ArrayList<SwipeFavorItem>();
	private DownloadManager downloadmanager;
	private ImageView btn_back;
	private RelativeLayout toplay;
	private RadioGroup downRg;
	private RadioButton rbDone, rbDoing;
	/**
	 * Taken from a static field of MainActivity and handed to both adapters.
	 */
	private MainActivity mainActivity;

	// 0: not yet chosen, 1: downloading tab, 2: finished tab
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydown);
		mainActivity = MainActivity.activity;
		initView();
		initlist();

		// Attached after initlist, so the setChecked calls made there do not yet fire the tab
		// listener.
		initRg();

		dListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap opens the course only when the row view reports it can be clicked.
				// position indexes swipeDoneItems, the same list the finished adapter was built
				// from.
				SwipeFavorView sview = (SwipeFavorView) view;
				if (sview.isCanClick()) {
					Intent intent = new Intent(MyDownActivity.this, CourseActivity.class);
					// The stored course id is a string and is converted to long for
					// CourseActivity; the local file path is passed as doneUri.
					intent.putExtra("courseid", CastUtil.StrToLong(swipeDoneItems.get(position).getCourseId()));
					intent.putExtra("doneUri", swipeDoneItems.get(position).getPath());
					startActivity(intent);
				}

			}

		});
	}

	private void hideSoftInput(IBinder token) {
		// A null token is ignored, so no input manager call is made.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void initRg() {
		downRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch also records the tab in type so onStart reloads the same one later;
				// the last branch treats the case where no button is checked as the downloading
				// tab.
				if (rbDoing.isChecked()) {
					getDoingData();
					type = 1;
				} else if (rbDone.isChecked()) {
					getDoneData();
					type = 2;
				} else {
					getDoingData();
					type = 1;
				}
			}
		});
	}

	private void getDoneData() {
		swipeDoneItems.clear();
		downloadmanager = DownloadService.getDownloadManager(getApplicationContext());

		// The count is read again on each pass because removing an entry below shortens the list.
		for (int i = 0; i < downloadmanager.getDownloadInfoListCount(); i++) {

			// Only entries in the SUCCESS state belong to this tab; initdoingdata lists all the
			// other states.
			if (downloadmanager.getDownloadInfo(i).getState() == HttpHandler.State.SUCCESS) {
				DownloadInfo downinfo = downloadmanager.getDownloadInfo(i);
				String path = downinfo.getFileSavePath();
				// A finished entry is listed only if its saved path is valid and the file still
				// exists. Otherwise the entry is removed from the manager. A DbException there is
				// only printed, and the loop moves past that entry.
				if (ValidateUtil.isValid(path) && FileUtil.isExists(path)) {
					SwipeFavorItem item = new SwipeFavorItem();
					item.setCourseId(downinfo.getCourseId());
					item.setIconRes(downinfo.getCoverPage());
					// The title is the file name up to the first occurrence of the mili value, and
					// the whole name is kept when that value is absent; for example, "abcXYZ.mp4"
					// with "XYZ" gives "abc".
					String tit = StringUtils.substringBefore(downinfo.getFileName(), downinfo.getMili());
					item.setTitle(tit);
					long fileLength = downinfo.getFileLength();

					// Converts bytes to megabytes and shows the result truncated: 5,767,168 bytes
					// is 5.5 and displays as 5MB.
					float tot = fileLength / 1048576.0f;
					item.setMsg((int) tot + "MB");
					item.setTime("");
					item.setPath(downinfo.getFileSavePath());
					swipeDoneItems.add(item);
				} else {
					try {
						downloadmanager.removeDownload(downinfo);
						// the next entry has moved into place i
						i--;
					} catch (DbException e) {
						e.printStackTrace();
					}
				}

			}
		}

		// Unlike the downloading tab, this tab builds a new adapter on every load.
		swipeDoneAdapter = new SwipeDoneAdapter(this, swipeDoneItems, mainActivity);
		dListView.setAdapter(swipeDoneAdapter);
		mListView.setVisibility(View.GONE);
		dListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			if (downloadmanager != null) {
				// Guarded because downloadmanager is assigned only when one of the tabs loads; a
				// DbException is logged and does not stop the pause.
				downloadmanager.removeAllHandler();
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void getDoingData() {
		// Refills swipeItems in place, so the adapter built over that list in initlist only needs
		// to be notified.
		initdoingdata();
		mListView.setVisibility(View.VISIBLE);
		dListView.setVisibility(View.GONE);
		swipeDownAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Tabs 0 and 1 both reload the downloading list. Setting the buttons afterwards may fire
		// the group listener, which reloads the same tab and sets type to match.
		if (type == 0) {
			getDoingData();
			rbDoing.setChecked(true);
			rbDone.setChecked(false);
		} else if (type == 1) {
			getDoingData();
			rbDoing.setChecked(true);
			rbDone.setChecked(false);
		} else {
			getDoneData();
			rbDoing.setChecked(false);
			rbDone.setChecked(true);
		}
	}

	private void initView() {
		top = (TopBarView) findViewById(R.id.mydown_top);
		mListView = (SwipeDownListView) findViewById(R.id.list);
		dListView = (SwipeFavorListView) findViewById(R.id.donelist);
		sdtxt = (TextView) findViewById(R.id.sdtxt);
		downRg = (RadioGroup) findViewById(R.id.downRg);
		rbDoing = (RadioButton) findViewById(R.id.rbDoing);
		rbDone = (RadioButton) findViewById(R.id.rbDone);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		toplay = (RelativeLayout) findViewById(R.id.down_top);
		// The bar holding btn_back starts hidden, but btn_back still gets a click handler below.
		toplay.setVisibility(View.GONE);

		top.setTit(R.string.mydown);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard and collapses any swiped rows in both lists. Each collapse
				// has its own try, so one failing does not skip the other; for example,
				// swipeDoneAdapter is still null until the finished tab is first opened.
				hideSoftInput(v.getWindowToken());
				try {
					swipeDownAdapter.shrinkIt();
				} catch (Exception e) {

				}

				try {
					swipeDoneAdapter.shrinkIt();
				} catch (Exception e) {

				}

			}

		});
		sdtxt.setText(FileUtil.getSDString());
	}

	private void initlist() {
		// Builds the downloading tab as the default view before any tab is chosen.
		initdoingdata();
		swipeDownAdapter = new SwipeDownAdapter(this, swipeItems, mainActivity);
		mListView.setAdapter(swipeDownAdapter);
		mListView.setVisibility(View.VISIBLE);
		dListView.setVisibility(View.GONE);
		swipeDownAdapter.notifyDataSetChanged();
		rbDoing.setChecked(true);
		rbDone.setChecked(false);
	}

	/**
	 * 收集所有尚未成功完成的下载
	 */
	private void initdoingdata() {
		swipeItems.clear();
		downloadmanager = DownloadService.getDownloadManager(getApplicationContext());
		for (int i = 0; i < downloadmanager.getDownloadInfoListCount(); i++) {

			if (downloadmanager.getDownloadInfo(i).getState() != HttpHandler.State.SUCCESS) {
				SwipeDownItem item = new SwipeDownItem();

				// Length and progress are byte counts, narrowed to int before display.
				int total = (int) downloadmanager.getDownloadInfo(i).getFileLength();
				int current = (int) downloadmanager.getDownloadInfo(i).getProgress();
				item.setCurrent(current);
				item.setTotal(total);
				String tit = StringUtils.substringBefore(downloadmanager.getDownloadInfo(i).getFileName(), downloadmanager
						.getDownloadInfo(i).getMili());
				item.setTitle(tit);
				item.setIconRes(downloadmanager.getDownloadInfo(i).getCoverPage());
				// Speed starts as a fixed zero label.
				item.setSudu("0KB/s");
				item.setCourseId(downloadmanager.getDownloadInfo(i).getCourseId());
				item.setMili(downloadmanager.getDownloadInfo(i).getMili());

				float cu = current / 1048576;

				// The total is shown in whole megabytes, and the label reads current/total; for
				// example, 3,145,728 bytes gives 3.0 and shows as "3MB".
				float tot = total / 1048576.0f;
				String jindu = (int) cu + "MB" + "/" + (int) tot + "MB";
				item.setJindu(jindu);
				// The state picks the button. CANCELLED and FAILURE show the download icon with a
				// start or retry label. The other states show the pause icon with their own label,
				// and any unmatched state gets a fallback label.
				if (downloadmanager.getDownloadInfo(i).getState() == HttpHandler.State.CANCELLED) {
					item.setDownRes(R.drawable.download_button_xiazai);
					item.setDownTxt("下载");
				} else if (downloadmanager.getDownloadInfo(i).getState() == HttpHandler.State.FAILURE) {
					item.setDownRes(R.drawable.download_button_xiazai);
					item.setDownTxt("重试");
				} else if (downloadmanager.getDownloadInfo(i).getState() == HttpHandler.State.LOADING) {
					item.setDownRes(R.drawable.download_button_zhanting);
					item.setDownTxt("暂停");
				} else if (downloadmanager.getDownloadInfo(i).getState() == HttpHandler.State.STARTED) {
					item.setDownRes(R.drawable.download_button_zhanting);
					item.setDownTxt("连接ing");
				} else if (downloadmanager.getDownloadInfo(i).getState() == HttpHandler.State.SUCCESS) {
					item.setDownRes(R.drawable.download_button_zhanting);
					item.setDownTxt("成功");
				} else if (downloadmanager.getDownloadInfo(i).getState() == HttpHandler.State.WAITING) {
					item.setDownRes(R.drawable.download_button_zhanting);
					item.setDownTxt("等待");
				} else {
					item.setDownRes(R.drawable.download_button_zhanting);
					item.setDownTxt("未知状态");
				}

				swipeItems.add(item);
			}
		}

	}

}
