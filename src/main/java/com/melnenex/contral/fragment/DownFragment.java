/*
 * Shows the app's downloads in two lists switched by a radio group: unfinished tasks with their
 * progress and state, and finished ones whose files still exist on storage. Each time a tab is
 * shown, its list is rebuilt from scratch from the shared DownloadManager that DownloadService
 * returns, so swipeItems and swipeDoneItems only mirror the manager's records. Setup runs in
 * onActivityCreated, onStart reselects the tab remembered in type, and onPause detaches the
 * manager's handlers. Tapping a finished row opens CourseActivity with its course id and local
 * file path.
 */
package com.melnenex.contral.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.melnenex.act.CourseActivity;
import com.melnenex.act.R;
import com.melnenex.contral.activity.MainActivity;
import com.melnenex.contral.adapter.SwipeDoneAdapter;
import com.melnenex.contral.adapter.SwipeDownAdapter;
import com.melnenex.contral.base.BaseFragment;
import com.melnenex.domain.DownloadInfo;
import com.melnenex.domain.SwipeDownItem;
import com.melnenex.domain.SwipeFavorItem;
import com.melnenex.service.DownloadService;
import com.melnenex.util.CastUtil;
import com.melnenex.util.DownloadManager;
import com.melnenex.util.FileUtil;
import com.melnenex.util.ValidateUtil;
import com.melnenex.widget.SwipeDownListView;
import com.melnenex.widget.SwipeFavorListView;
import com.melnenex.widget.SwipeFavorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DownFragment extends BaseFragment {
	private SwipeDownListView mListView;
	private SwipeFavorListView dListView;
	private TextView sdtxt;
	private RadioGroup downRg;
	private RadioButton rbDoing;
	private RadioButton rbDone;
	private ImageView btn_back;
	/**
	 * Reassigned on every list rebuild and null until the first one, which is why onPause checks
	 * it before detaching handlers.
	 */
	private DownloadManager downloadmanager;

	private SwipeDownAdapter swipeDownAdapter;
	private SwipeDoneAdapter swipeDoneAdapter;
	private MainActivity mainActivity;
	/**
	 * Cleared and refilled in place, so the adapter built once in initlist sees new rows after
	 * notifyDataSetChanged.
	 */
	private List<SwipeDownItem> swipeItems = new ArrayList<SwipeDownItem>();
	private List<SwipeFavorItem> swipeDoneItems = new ArrayList<SwipeFavorItem>();
	/**
	 * Tab to restore in onStart: 0 before any tab change, 1 for unfinished, 2 for finished;
	 * onStart treats 0 and 1 alike.
	 */
	private int type=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_down, container, false);
		ViewUtils.inject(this, v);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a MainActivity or this cast throws; the reference is passed to both
		// adapters.
		this.mainActivity = (MainActivity) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initlist needs the widgets found by initView, and initRg attaches the tab
		// listener only after initlist has checked the first button.
		initView();
		initlist();
		initRg();
		dListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks are ignored while the swipe row reports that it cannot be clicked.
				SwipeFavorView sview=(SwipeFavorView)view;
				if (sview.isCanClick()) {
					Intent intent = new Intent(getActivity(), CourseActivity.class);
					// position indexes swipeDoneItems directly, which matches the adapter that
					// getDoneData builds from the same list.
					intent.putExtra("courseid", CastUtil.StrToLong(swipeDoneItems.get(position).getCourseId()));
					intent.putExtra("doneUri", swipeDoneItems.get(position).getPath());
					startActivity(intent);
				}	
				
			}
	
		});
	}
	/**
	 * 收起软键盘
	 */
	private void hideSoftInput(IBinder token) {
		// A view that is not attached to a window has a null token, and then nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	private void initRg(){
		downRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch sets type after loading, so onStart later reopens the same tab; if
				// neither button is checked, the unfinished list is shown.
				if (rbDoing.isChecked()) {
					getDoingData();
					type=1;
				}else if (rbDone.isChecked()) {
					getDoneData();
					type=2;
				}else{
					getDoingData();
					type=1;
				}		
			}
		});
	}
	private void getDoneData(){
		// Rebuilt from empty on every call; only records whose state is SUCCESS are considered.
		swipeDoneItems.clear();
		
		downloadmanager=DownloadService.getDownloadManager(getActivity().getApplicationContext());
		for (int i=0;i< downloadmanager.getDownloadInfoListCount();i++){
			if (downloadmanager.getDownloadInfo(i).getState()==HttpHandler.State.SUCCESS) {
				DownloadInfo downinfo = downloadmanager.getDownloadInfo(i);
				String path=downinfo.getFileSavePath();
				// A finished record is listed only if its save path is valid and the file is still
				// on disk.
				if (ValidateUtil.isValid(path)&&FileUtil.isExists(path)) {
					SwipeFavorItem item=new SwipeFavorItem();
					item.setCourseId(downinfo.getCourseId());
					item.setIconRes(downinfo.getCoverPage());
					// The title is the file name cut before the record's mili text, e.g. a name
					// introX.mp4 with mili X gives intro; if mili does not occur, the whole name
					// is kept.
					String tit=StringUtils.substringBefore(downinfo.getFileName(), downinfo.getMili());
					item.setTitle(tit);
					long fileLength=downinfo.getFileLength();
					// Size is shown in whole megabytes, truncated: 5,767,168 bytes is 5.5 MB and
					// shows as 5MB.
					float tot=fileLength/(1024*1024f);
					item.setMsg(String.valueOf((int)tot)+"MB");
					item.setTime("");
					item.setPath(downinfo.getFileSavePath());
					swipeDoneItems.add(item);
				}else{
					// the downloaded file is gone, drop the record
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
		
	
		// A new adapter is made on each call rather than notifying the old one, and the unfinished
		// list is hidden so only one list shows.
		swipeDoneAdapter = new SwipeDoneAdapter(getActivity(), swipeDoneItems, mainActivity);
		dListView.setAdapter(swipeDoneAdapter);
		mListView.setVisibility(View.GONE);
		dListView.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if(downloadmanager!=null){
				// Runs whenever the fragment leaves the foreground; a DbException is only logged.
				downloadmanager.removeAllHandler();
			}		
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	private void getDoingData(){
		initdoingdata();
		mListView.setVisibility(View.VISIBLE);
		dListView.setVisibility(View.GONE);
		// The adapter is the one made in initlist over swipeItems, so refilling that list and
		// notifying is enough.
		swipeDownAdapter.notifyDataSetChanged();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Checking the buttons after loading keeps the radio group in step with the list that is
		// shown.
		if (type==0) {
			getDoingData();
			rbDoing.setChecked(true);
			rbDone.setChecked(false);
		}else if (type==1) {
			getDoingData();
			rbDoing.setChecked(true);
			rbDone.setChecked(false);
		}else{
			getDoneData();
			rbDoing.setChecked(false);
			rbDone.setChecked(true);
		}
	}
	private void initView() {
		mListView = (SwipeDownListView) getView().findViewById(R.id.list);
		dListView = (SwipeFavorListView) getView().findViewById(R.id.donelist);
		sdtxt = (TextView) getView().findViewById(R.id.sdtxt);
		downRg = (RadioGroup) getView().findViewById(R.id.downRg);
		rbDoing = (RadioButton) getView().findViewById(R.id.rbDoing);
		rbDone = (RadioButton) getView().findViewById(R.id.rbDone);
		btn_back = (ImageView) getView().findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the keyboard, collapses any swiped-open row in both lists, then opens the
				// side menu.
				hideSoftInput(v.getWindowToken());
				// Each collapse is guarded because the finished-list adapter stays null until that
				// tab has been shown once; any exception is ignored.
				try {
					swipeDownAdapter.shrinkIt();
				} catch (Exception e) {
					
				}
				try {
					swipeDoneAdapter.shrinkIt();
				} catch (Exception e) {
					
				}
				MainActivity.leftMenu.showMenu();
			}
		});
		sdtxt.setText(FileUtil.getSDString());
	}
	private void initlist(){
		initdoingdata();
		// Built only here; later rebuilds of swipeItems reuse this adapter.
		swipeDownAdapter = new SwipeDownAdapter(getActivity(), swipeItems, mainActivity);
		mListView.setAdapter(swipeDownAdapter);
		mListView.setVisibility(View.VISIBLE);
		dListView.setVisibility(View.GONE);
		swipeDownAdapter.notifyDataSetChanged();
		// Checked before initRg attaches its listener, so this does not trigger a second load.
		rbDoing.setChecked(true);
		rbDone.setChecked(false);
	}
	private void initdoingdata(){
		swipeItems.clear();
		
		downloadmanager=DownloadService.getDownloadManager(getActivity().getApplicationContext());
		for (int i=0;i< downloadmanager.getDownloadInfoListCount();i++){
			// Every record that has not reached SUCCESS becomes a row, in the manager's order.
			if (downloadmanager.getDownloadInfo(i).getState()!=HttpHandler.State.SUCCESS) {
				SwipeDownItem item=new SwipeDownItem();
				// Byte counts are stored on the item as ints for its progress display.
				int total=(int)downloadmanager.getDownloadInfo(i).getFileLength();
				int current=(int)downloadmanager.getDownloadInfo(i).getProgress();
				item.setTotal(total);
				item.setCurrent(current);
				String tit=StringUtils.substringBefore(downloadmanager.getDownloadInfo(i).getFileName(),downloadmanager.getDownloadInfo(i).getMili());
				item.setTitle(tit);
				item.setIconRes(downloadmanager.getDownloadInfo(i).getCoverPage());
				// Speed starts at 0KB/s; this method does not compute a live rate.
				item.setSudu("0KB/s");
				item.setCourseId(downloadmanager.getDownloadInfo(i).getCourseId());
				item.setMili(downloadmanager.getDownloadInfo(i).getMili());

				// Progress text is whole megabytes done over total, e.g. 3,145,728 of 10,485,760
				// bytes gives 3MB/10MB.
				float cu = current/ (1*1024*1024);
				float tot= total/ (1024*1024f);
				String jindu = String.valueOf((int) cu ) + "MB/"+ String.valueOf((int) tot ) + "MB";
				item.setJindu(jindu);
				// State picks the button icon and label: cancelled and failed rows get the
				// download icon with a start or retry label, and the other states get the pause
				// icon with a pause, connecting, waiting or unknown label.
				if(downloadmanager.getDownloadInfo(i).getState()==HttpHandler.State.CANCELLED){
					item.setDownRes(R.drawable.download_button_xiazai);
					item.setDownTxt("下载");
				}else if(downloadmanager.getDownloadInfo(i).getState()==HttpHandler.State.FAILURE){
					item.setDownRes(R.drawable.download_button_xiazai);
					item.setDownTxt("重试");
				}else if (downloadmanager.getDownloadInfo(i).getState()==HttpHandler.State.LOADING) {
					item.setDownRes(R.drawable.download_button_zhanting);
					item.setDownTxt("暂停");
				}else if (downloadmanager.getDownloadInfo(i).getState()==HttpHandler.State.STARTED) {
					item.setDownRes(R.drawable.download_button_zhanting);
					item.setDownTxt("连接ing");
				}else if (downloadmanager.getDownloadInfo(i).getState()==HttpHandler.State.SUCCESS) {
					item.setDownRes(R.drawable.download_button_zhanting);
					item.setDownTxt("成功");
				}else if (downloadmanager.getDownloadInfo(i).getState()==HttpHandler.State.WAITING) {
					item.setDownRes(R.drawable.download_button_zhanting);
					item.setDownTxt("等待");
				}else{
					item.setDownRes(R.drawable.download_button_zhanting);
					item.setDownTxt("未知状态");
				}
				swipeItems.add(item);
			}
		}
	}
}
