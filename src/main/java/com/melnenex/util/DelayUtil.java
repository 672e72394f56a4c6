/*
 * Runs a Runnable after a delay on the Handler of the creating thread's looper; release cancels
 * only the last posted Runnable and nulls the handler.
 */
package com.melnenex.util;

import android.os.Handler;

/**
 * 用于程序的延迟执行
 *
 */
public class DelayUtil {

	private Handler handler;
	private Runnable runnable;
	
	
	public DelayUtil(){
		handler = new Handler();
	}
	
	public void doDelay(long delayMillis,Runnable r){
		runnable = r;
		handler.postDelayed(runnable, delayMillis);
	}
	
	public void release(){
		handler.removeCallbacks(runnable);
		runnable = null;
		handler = null;
	}
}
