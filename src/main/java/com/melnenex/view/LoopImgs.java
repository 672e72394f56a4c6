/*
 * An endlessly looping image carousel: a setData overload fills either resource ids or image URLs
 * (with titles and tap targets when built from Banner items), then initData rebuilds the pager
 * adapter, redraws the dots, jumps far into the page range and restarts a Timer. The timer thread
 * never touches views; each tick sends message 0 to the handler, which advances the pager by one
 * page. The adapter reports Integer.MAX_VALUE pages and maps each page to an item by
 * position%size, and onPageSelected uses the same modulo to pick the dot and title. Touching the
 * pager stops the timer and lifting the finger restarts it, and attaching and detaching the view
 * also start and stop it.
 */
package com.melnenex.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnenex.act.CourseActivity;
import com.melnenex.act.R;
import com.melnenex.contral.activity.LectureDetailActivity;
import com.melnenex.model.entity.Banner;
import com.melnenex.util.ImageUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义无限轮播控件，可通过setData方法自定义数据
 */
public class LoopImgs extends LinearLayout {
	
	//延时切换时间
	private static final int DelayTime = 3000;
	//类别，资源ID
	private static final int TYPE_ID = 1;
	//类别，资源路径
	private static final int TYPE_URL = 2;
	
	/**
	 * Chooses whether the adapter reads imgIds or imgUrls; it is 0 until a setData call succeeds,
	 * and then instantiateItem matches neither case and adds an empty ImageView.
	 */
	private int type;
	//ID类型，资源数组
	private int[] imgIds;
	//Uri格式，资源数组
	private String[] imgUrls;
	
	/**
	 * Banners behind the URL images; only setData(List) sets it, and image taps do nothing while
	 * it is null.
	 */
	private List<Banner> list;
	//文本资源
	private String[] titles;
	//资源大小
	private int size;
	private Context context;
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private TextView title;
	private LoopImgsAdapter adapter;
	private LayoutParams layoutParams;
	/**
	 * Null whenever auto-advance is stopped, which onAttachedToWindow checks before starting a new
	 * one.
	 */
	private Timer timer;
	
	public LoopImgs(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public LoopImgs(Context context){
		super(context);
		init(context);
	}
	
	private void init(Context context){
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.loopimg, this);
		viewPager=(ViewPager)findViewById(R.id.loopimg_viewpager);
		dotLayout=(LinearLayout)findViewById(R.id.loopimg_dots);
		title=(TextView)findViewById(R.id.loopimg_tit);
		adapter=new LoopImgsAdapter();
		if(viewPager!=null){
			//viewpager添加事件响应监听
			viewPager.setOnPageChangeListener(pageChangeListener);
			viewPager.setOnTouchListener(touchListener);
			viewPager.setAdapter(adapter);
		}
		// One shared params object for every dot; 4 by 4 and the side margins of 3 are raw pixels,
		// since LayoutParams takes pixels.
		layoutParams=new LayoutParams(4, 4);
		layoutParams.setMargins(3, 0, 3, 0);
	}
	
	/**
	 * 图片为资源ID类型的数据设置方法
	 * @param data 资源数组
	 */
	public void setData(int[] data) {
		// Null or empty input leaves the view as it was.
		if (data != null && data.length > 0) {
			type=TYPE_ID;
			imgIds = data;
			size = imgIds.length;
			initData();
		}
	}
	
	/**
	 * 图片为资源URI类型的数据设置方法
	 * @param data 资源数组
	 */
	public void setData(String[] data){
		if(data!=null&&data.length>0){
			type=TYPE_URL;
			// Cleared so that images set from plain URLs do not open a stale banner's target.
			list=null;
			imgUrls=data;
			size = imgUrls.length;
			initData();
		}
	}
	
	/**
	 * 推荐使用
	 * @param data 轮播数据
	 */
	public void setData(List<Banner> data) {
		if(data==null||data.isEmpty())
			return;
		type=TYPE_URL;
		size=data.size();
		list=data;
		imgUrls=new String[size];
		titles=new String[size];
		for(int i=0;i<size;i++){
			imgUrls[i]=data.get(i).getCoverpage();
			titles[i]=data.get(i).getTitle();
		}
		// Shows the first title at once, matching item 0 that initData selects.
		title.setText(titles[0]);
		initData();
	}

	/**
	 * 初始化数据 Adapter
	 */
	private void initData() {
		// A fresh adapter per call, so pages built from the previous data are dropped.
		adapter=new LoopImgsAdapter();
		viewPager.setAdapter(adapter);
		addDots();
		// Starting at size*1000 leaves room to swipe backwards, and since size*1000 % size is 0 it
		// shows item 0, matching dot 0 from addDots; with 5 images the pager starts on page 5000.
		viewPager.setCurrentItem(size*1000);
		// The old timer is cancelled first so only one timer advances the pager.
		if(timer!=null){
			timer.cancel();
			timer.purge();
			timer=null;
		}
		timer=new Timer();
		timer.schedule(new MyTimerTask(),DelayTime,DelayTime);
	}
	
	/**
	 * 设置图片描述（使用setData(String[])时，若不使用此方法则没有描述）
	 * @param tits 描述数组
	 */
	public void setTit(String[] tits){
		// Ignored unless there is exactly one title per image, which keeps titles[position%size]
		// in range.
		if(tits==null||tits.length!=size)
			return;
		titles=tits;
		title.setText(tits[0]);
	}
	
	/**
	 * Runs on the thread that built the view, so timer ticks and setWHPro results reach the views
	 * there; what 0 advances a page and what 1 sets the height.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				break;
			case 1:
				//按比例重设控件高度
				getLayoutParams().height=msg.arg1;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 添加指示圆点
	 */
	private void addDots(){
		// Old dots are removed so repeated setData calls do not pile them up.
		dotLayout.removeAllViews();
		for(int i=0;i<size;i++){
			View dot=new View(context);
			dot.setBackgroundResource(R.drawable.normaldot);
			dot.setLayoutParams(layoutParams);
			dotLayout.addView(dot);
		}
		setSelectDot(0);
	}
	
	/**
	 * 指示点状态变换
	 * @param position
	 */
	private void setSelectDot(int position){
		// Expects exactly size children in dotLayout, which addDots provides.
		for(int i=0;i<size;i++){
			if(i==position)
				dotLayout.getChildAt(i).setBackgroundResource(R.drawable.selectdot);
			else
				dotLayout.getChildAt(i).setBackgroundResource(R.drawable.normaldot);
		}
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener=new  ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// The pager can report pages before any data is set, and size 0 would divide by zero
			// below.
			if(size==0)
				return;
			setSelectDot(position%size);
			//文本描述信息切换
			if(titles!=null)
				title.setText(titles[position%size]);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	private OnTouchListener touchListener=new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch stops auto-advance, and lifting the finger (or a cancelled gesture) starts
			// it again with a full delay.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if(timer!=null){
					timer.cancel();
					timer.purge();
					timer=null;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				timer=new Timer();
				timer.schedule(new MyTimerTask(), DelayTime, DelayTime);
				break;
			default:
				break;
			}
			// Returning false lets the ViewPager still receive the event and handle the swipe.
			return false;
		}
	};
	
	/**
	 * 只使用Imagview设置图片的Adapter
	 * 
	 */
	private class LoopImgsAdapter extends PagerAdapter{
		
		@Override
		public int getCount() {
			// A count this large makes the pager effectively endless; real items repeat through
			// the modulo below.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView=new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//居中裁剪显示
			switch (type) {
			case TYPE_ID:
				// With 3 images, page 3001 shows item 3001%3 = 1.
				imageView.setImageResource(imgIds[position%size]);
				break;
			case TYPE_URL:
				ImageUtil.getInstance().display(imageView, imgUrls[position%size]);
				imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The same modulo index picks the banner. Gotype 0 passes gotarget as a
						// teacher key; gotype 1 parses it as a long course id, so it must be
						// numeric there. Images set without banners open nothing.
						if(list==null)
							return;
						Banner banner = list.get(position%size);
						switch(banner.getGotype()){
						case 0:
							Intent intent = new Intent(context, LectureDetailActivity.class);
							Bundle data = new Bundle();
							data.putString("teacherkey", banner.getGotarget());
							intent.putExtras(data);
							context.startActivity(intent);
							break;
						case 1:
							Intent courseIntent = new Intent(context, CourseActivity.class);
							courseIntent.putExtra("courseid", Long.valueOf(banner.getGotarget()));
							context.startActivity(courseIntent);
							break;
						}
					}
				});
				break;
			}
			
			container.addView(imageView);
			return imageView;
		}
		
		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every existing page as gone and rebuild it on a
			// data change.
			return POSITION_NONE;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so after a restore the pager begins again from initData's
			// position.
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		
	}
	
	
	/**
	 * Height becomes screen width times ratio, e.g. 1080 px wide with 0.5 gives 540; the 200 ms
	 * wait runs on a background thread and the value is handed to the handler as message 1.
	 */
	public void setWHPro(double ratio){
		final int w = context.getResources().getDisplayMetrics().widthPixels;
		final int h=(int)(w*ratio);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg=new Message();
				msg.what=1;
				msg.arg1=h;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts auto-advance on reattach only when data exists and no timer is running.
		if(timer==null&&size>0){
			timer=new Timer();
			timer.schedule(new MyTimerTask(),DelayTime,DelayTime);
		}
	}

	/**
	 * A closed screen or page stops the turning, so the timer holds the view no longer.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(timer!=null){
			timer.cancel();
			timer.purge();
			timer=null;
		}
	}

	/**
	 * Runs on the Timer's own thread, so it only posts message 0 and leaves the page change to the
	 * handler.
	 */
	private class MyTimerTask extends TimerTask{

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
		
	}
	
	
}
