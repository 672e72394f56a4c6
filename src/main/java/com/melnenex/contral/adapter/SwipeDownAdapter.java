/*
 * Backs a list of swipeable download rows, each showing an icon, title, speed, progress bar, a
 * start/pause button and a delete button. getView binds each SwipeDownItem and attaches a
 * DownloadRequestCallBack to the item's running HTTP handler. Each download event then rewrites
 * the item's fields and calls notifyDataSetChanged, which rebinds the rows. Items and downloads
 * are matched by their courseId and mili pair rather than by position, because rows can be removed
 * while downloads run. A slide listener tracks the one row that is open and toggles the activity's
 * menu. Deleting a row collapses it over 600 ms before it leaves the list.
 */
package com.melnenex.contral.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.melnenex.act.R;
import com.melnenex.contral.activity.MainActivity;
import com.melnenex.domain.DownloadInfo;
import com.melnenex.domain.SwipeDownItem;
import com.melnenex.service.DownloadService;
import com.melnenex.util.DownloadManager;
import com.melnenex.util.FileUtil;
import com.melnenex.util.ImageUtil;
import com.melnenex.widget.SwipeDownView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SwipeDownAdapter extends BaseAdapter{
	/**
	 * Replaced by the caller's list in the constructor; later removals change that same list
	 * object.
	 */
	private List<SwipeDownItem> swipeItems = new ArrayList<SwipeDownItem>();
	private Context context;

	private MainActivity mainActivity;
	private DownloadManager downloadmanager;
	/**
	 * The row currently slid open, or null when none is open; only one row is kept open at a time.
	 */
	private SwipeDownView mLastSlideViewWithStatusOn;
	/**
	 * mLastTime and mCurTime hold the times of the last two download-button clicks, used to drop
	 * double taps. Both start at construction time, so a click within 800 ms of creating the
	 * adapter is ignored as well.
	 */
	private long mLastTime;
	private long mCurTime;
	
	private LayoutInflater mInflater;
	public SwipeDownAdapter(Context context, List<SwipeDownItem> items, MainActivity mainActivity) {
		mInflater = LayoutInflater.from(context);
		this.swipeItems = items;
		this.context = context;
		this.mainActivity = mainActivity;
		// The application context is used here, so the manager is not tied to the activity passed
		// as context.
		this.downloadmanager = DownloadService.getDownloadManager(context.getApplicationContext());
		mLastTime = System.currentTimeMillis();
		mCurTime = System.currentTimeMillis();
	}
	
	@Override
	public int getCount() {
		return swipeItems.size();    //返回视图的数量
	}

	@Override
	public Object getItem(int position) {
		return swipeItems.get(position);  //返回某视图
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only SwipeDownView rows are returned from this method, so a recycled convertView can be
		// cast back to one.
		SwipeDownView swipeView = (SwipeDownView) convertView;
		ViewHolder holder;
		if (swipeView == null) {
			View itemView = mInflater.inflate(R.layout.mydown_item, null);
			swipeView  = new SwipeDownView(context);
			swipeView.setContentView(itemView);
			holder = new ViewHolder(swipeView);
			/**
			 * 设置view展开状态监听器
			 */
			swipeView.setOnSlideListener(new SwipeDownView.OnSlideListener() {
				@Override
				public void onSlide(View view, int status) {
					// Opening a different row first shrinks the previously open one and clears the
					// reference. For example, if row A is open and row B reports a slide, A is
					// shrunk before B is recorded below.
					if (mLastSlideViewWithStatusOn != null  
							 && mLastSlideViewWithStatusOn != view) {
						mainActivity.enableMenu(true);
						mLastSlideViewWithStatusOn.shrink();
						mLastSlideViewWithStatusOn = null; 
					}else if (mLastSlideViewWithStatusOn != null){
						
					}
					// 2: 展开, 0: 收起
					if (status == SwipeDownView.SLIDE_STATUS_ON) { 
						mLastSlideViewWithStatusOn = (SwipeDownView) view;
						mainActivity.enableMenu(false);
					}
					if (status == SwipeDownView.SLIDE_STATUS_OFF) {
						mainActivity.enableMenu(true);
					}
				}
			});
			swipeView.setTag(holder);
		}else{
			holder =  (ViewHolder) swipeView.getTag();	
		}
		SwipeDownItem item = swipeItems.get(position);  //返回某视图
		// The item keeps the row it was last bound to, so delitem can animate that view.
		item.setSwipeView(swipeView);
		ImageUtil.getInstance().display(holder.icon, item.getIconRes());
		holder.title.setText(item.getTitle());
		holder.sudu.setText(item.getSudu());
		holder.jindu.setText(item.getJindu());
        holder.bar.setMax(item.getTotal());
        holder.bar.setProgress(item.getCurrent());
        // The position is stored as a tag because the click listener classes are shared and read
        // the row index from the clicked view.
        holder.deleteBtn.setTag(position);
    	holder.deleteBtn.setOnClickListener(new delItem());
		holder.downBtn.setTag(position);
    	holder.downBtn.setOnClickListener(new downItem());
        
    	holder.downBtn.setImageResource(item.getDownRes());
    	holder.downTxt.setText(item.getDownTxt());
		
		//监听
		try {
			// The callback is attached only when the manager callback has no base callback yet, so
			// rebinding a row does not stack or replace listeners. Any exception here, for example
			// when no download matches the item, leaves the row bound without progress updates.
			int iinx = downloadmanager.getDinx(item.getCourseId(), item.getMili());
			DownloadInfo downloadInfo = downloadmanager.getDownloadInfo(iinx);
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					if (managerCallBack.getBaseCallBack() == null) {
						managerCallBack.setBaseCallBack(new DownloadRequestCallBack(
								downloadInfo.getCourseId(),downloadInfo.getMili()));
					}
				}
			}
		} catch (Exception e) {
		}
		adapterRefresh();
		return swipeView;
	}
	
	/**
	 * Closes the open row and re-enables the menu, but keeps the reference, so the next slide of
	 * another row will shrink it again.
	 */
	public void shrinkIt() //收缩
	{
		if (mLastSlideViewWithStatusOn != null) {
			mainActivity.enableMenu(true);
			mLastSlideViewWithStatusOn.shrink();
		}
	}

    /**
     * Holds the child views found once per inflated row, so rebinding does not search the layout
     * again.
     */
    private class ViewHolder {
    	ViewHolder(View view){
    		icon = (ImageView) view.findViewById(R.id.icon);
    		title = (TextView) view.findViewById(R.id.title);
    		sudu = (TextView) view.findViewById(R.id.sudu);
    		jindu = (TextView) view.findViewById(R.id.jindu);
            downBtn = (ImageView) view.findViewById(R.id.downimg);
            bar = (ProgressBar)view.findViewById(R.id.down_progress);
            deleteBtn = (ImageView)view.findViewById(R.id.delimg);
            downTxt = (TextView)view.findViewById(R.id.downbtn);
    	}
        public ImageView icon;  //小图标
        public TextView title;  //标题
        public TextView sudu;  //速度
        public TextView jindu;  //进度
        public ImageView downBtn;
        public ImageView deleteBtn; //delete
        public ProgressBar bar;
        public TextView downTxt; // 下载状态显示
    }
    
    /**
     * Toggles one download. An active download is stopped and labelled as downloadable. A failed
     * or cancelled one is resumed with a fresh callback. A finished one is left alone.
     */
    private class downItem implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mLastTime = mCurTime;
			mCurTime = System.currentTimeMillis();
			// For example, clicks at 5000 and 5500 ms differ by 500 and the second is ignored.
			// mCurTime still moves to 5500, so a third click at 6100 (600 later) is ignored too.
			if (mCurTime - mLastTime <800) {
				return;
			}
			int inx = (Integer) v.getTag();
			SwipeDownItem swipeDownItem = swipeItems.get(inx);
			int iinx= downloadmanager.getDinx(swipeDownItem.getCourseId(), swipeDownItem.getMili());
			// A negative download index means the manager has no download for this item's ids.
			if (inx<0||iinx<0) {
				return;
			}
			DownloadInfo downInfo = downloadmanager.getDownloadInfo(iinx);
			HttpHandler.State state = downInfo.getState();
			switch (state) {
				case WAITING:	
				case STARTED:
				case LOADING:
					try {
						downloadmanager.stopDownload(iinx);
						swipeItems.get(inx).setDownTxt("下载");
						swipeItems.get(inx).setDownRes(R.drawable.download_button_xiazai);
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					break;
				case FAILURE:
				case CANCELLED:
					try {
						// The new callback is keyed by ids, so it finds the item again even if
						// rows above it were removed.
						downloadmanager.resumeDownload(iinx, new DownloadRequestCallBack(
								downloadmanager.getDownloadInfo(iinx).getCourseId(), downloadmanager.getDownloadInfo(iinx).getMili()), 
								new DownloadManager.OnResumeListener() {
								@Override
								public void onStart() {
								}
								@Override
								public void onFail() {
								}
								
								@Override
								public void onDone(String courseId, String mili) {
									// The row index is looked up again by ids because the list may
									// have changed while the resume was in progress.
									int ix = getSinx(courseId, mili);
									int iinx = downloadmanager.getDinx(courseId, mili);
									if (ix >= 0 && iinx >= 0) {
										try {
											DownloadInfo downloadInfo = downloadmanager.getDownloadInfo(iinx);
											HttpHandler.State state = downloadInfo.getState();
											switch (state) {
											case WAITING:
												swipeItems.get(ix).setDownTxt("等待");
												swipeItems.get(ix).setDownRes(R.drawable.download_button_zhanting);
												break;
											case STARTED:
												swipeItems.get(ix).setDownTxt("连接ing");
												swipeItems.get(ix).setDownRes(R.drawable.download_button_zhanting);
												break;
											case LOADING:
												swipeItems.get(ix).setDownTxt("暂停");
												swipeItems.get(ix).setDownRes(R.drawable.download_button_zhanting);
												break;
											case FAILURE:
												swipeItems.get(ix).setDownTxt("重试");
												swipeItems.get(ix).setDownRes(R.drawable.download_button_xiazai);
												break;
											case CANCELLED:
												swipeItems.get(ix).setDownTxt("下载");
												swipeItems.get(ix).setDownRes(R.drawable.download_button_xiazai);
												break;
											case SUCCESS:
												// A download that has already finished removes its
												// row through the collapse animation.
												delitem(ix);
												break;
											}
										} catch (Exception e) {
										}
									}
									adapterRefresh();
								}
							});
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					} 
					adapterRefresh();
					break;
				case SUCCESS:
					break;
			}		
		}	
	}

    /**
     * The item is removed only when the collapse animation ends, about 600 ms later; by the item
     * itself, as the list may shift before then.
     */
    public void delitem(final int inx){
    		SwipeDownItem item = swipeItems.get(inx);
			// The row is closed first, so the height animation runs on a row that is not slid
			// open.
			item.getSwipeView().shrink();
			collapse(item.getSwipeView(),
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						try {
							swipeItems.remove(item);
						} catch (Exception e) {
						}
						// The menu is enabled again because the removed row may have been the open
						// one that disabled it.
						mainActivity.enableMenu(true);
						adapterRefresh();
					}
				});
    }

    /**
     * Deletes the saved file, removes the download record, then animates the row out. A
     * DbException only prints a trace, and the row then stays in the list.
     */
    private class delItem implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
					int inx = (Integer) v.getTag();
					SwipeDownItem swipeDownItem = swipeItems.get(inx);
					try {
						int iinx = downloadmanager.getDinx(swipeDownItem.getCourseId(), swipeDownItem.getMili());
						//删除本地文件
						FileUtil.deleteFile( downloadmanager.getDownloadInfo(iinx).getFileSavePath() );
						downloadmanager.removeDownload(iinx);
						delitem(inx);
						
			        } catch (DbException e) {
			            e.printStackTrace();
			        }
		}
	}
	
	/**
	 * Linear scan that returns the last index whose courseId and mili both match, or -1 when none
	 * match. Each item must have non-null ids, because equals is called on them.
	 */
	private int getSinx(String courseId, String mili){
		int index = -1;
		for (int i = 0; i < swipeItems.size(); i++) {
			if (swipeItems.get(i).getCourseId().equals(courseId)&&swipeItems.get(i).getMili().equals(mili)) {
				index = i;
			}
		}
		return index; 
	}

	/**
	 * Identifies its item by ids instead of position. Every download event, including start,
	 * progress, success, failure and cancel, refreshes the item's fields from the manager's state.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {
		private String courseId, mili;
		public DownloadRequestCallBack(String courseId, String mili) {
			this.courseId = courseId ;
			this.mili = mili;
		}
		private void refreshListItem() {
			int inx = getSinx(courseId, mili);
			int iinx = downloadmanager.getDinx(courseId, mili);
			if (inx<0 || iinx<0) {
				return;
			}
			DownloadInfo downinfo = downloadmanager.getDownloadInfo(iinx);
			try {
				// File lengths above Integer.MAX_VALUE wrap when cast to int.
				int total = (int) downinfo.getFileLength();
				float current = downinfo.getProgress();
				float lastcurrent = swipeItems.get(inx).getCurrent();
				
				// Speed is the byte difference since the last stored progress divided by 1024, per
				// callback rather than per second. For example, 3145728 − 2097152 = 1048576 bytes
				// gives "1024KB/s".
				String sudu = String.valueOf((int)((current-lastcurrent)/1024))+"KB/s";
				float cu = current/(1024f*1024);
				float tot = total/(1024f*1024);
				// Values are cut down to whole megabytes, so 3145728 of 10485760 bytes reads
				// "3MB/10MB" and 1.9 MB shows as 1.
				String jindu = String.valueOf( (int)( cu ) ) +"MB/"+String.valueOf( (int)( tot ) )+"MB";
				
				swipeItems.get(inx).setSudu(sudu);
				swipeItems.get(inx).setJindu(jindu);
				swipeItems.get(inx).setTotal(total);
				swipeItems.get(inx).setCurrent((int)downinfo.getProgress());
			} catch (Exception e) {
			}
			HttpHandler.State state = downinfo.getState();
			try {
				switch (state) {
				case WAITING:
					swipeItems.get(inx).setDownTxt("等待");
					swipeItems.get(inx).setDownRes(R.drawable.download_button_zhanting);
					break;
				case STARTED:
					swipeItems.get(inx).setDownTxt("连接ing");
					swipeItems.get(inx).setDownRes(R.drawable.download_button_zhanting);				
					break;
				case LOADING:
					swipeItems.get(inx).setDownTxt("暂停");
					swipeItems.get(inx).setDownRes(R.drawable.download_button_zhanting);
					break;
				case FAILURE:
					swipeItems.get(inx).setDownTxt("重试");
					swipeItems.get(inx).setDownRes(R.drawable.download_button_xiazai);
					break;
				case CANCELLED:
					swipeItems.get(inx).setDownTxt("下载");
					swipeItems.get(inx).setDownRes(R.drawable.download_button_xiazai);
					break;
				case SUCCESS:
					// Success starts the removal animation, and the item leaves the list only when
					// that animation ends.
					delitem(inx);
					break;
				}
			} catch (Exception e) {
			} 								
			adapterRefresh();
		}
		@Override
		public void onStart() {
			refreshListItem();
		}
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}
		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}
	
	private void adapterRefresh()
	{
		// Makes the list call getView again for the visible rows, which picks up the item fields
		// changed above.
		this.notifyDataSetChanged();
	}
	
	/**
	 * Shrinks the view's height from its measured height to zero over 600 ms. With an initial
	 * height of 120 and an interpolated time of 0.5, the height is 120 − 60 = 60. At exactly 1 it
	 * is set to 0.
	 */
	private void collapse(final View v, Animation.AnimationListener al) {
	    final int initialHeight = v.getMeasuredHeight();
	    Animation anim = new Animation()	{
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            if (interpolatedTime == 1){
	            	v.getLayoutParams().height=0;
	            	v.requestLayout();
	            }else{
	            	v.getLayoutParams().height=initialHeight-(int)(initialHeight*interpolatedTime);
	            	v.requestLayout();		            	
	            }
	        }
	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };
	    if (al!=null) {
	        anim.setAnimationListener(al);
	    }
	    anim.setDuration(600);
	    v.startAnimation(anim);
	}
}
