package com.melnenex.util;

import android.os.Handler;

/**
 * 用于程序的延迟执行
 *
 */
public class DelayUtil {

	private Handler hand;
	private Runnable runbb;
	
	
	/**
	 * The Handler binds to the looper of the constructing thread.
	 */
	public DelayUtil(){
		hand = new Handler();
	}
	
	public void doDelay(long detime,Runnable runb){
		runbb = runb;
		hand.postDelayed(runbb, detime);
	}
	
	/**
	 * Cancels only the last posted runnable. The object cannot be used after release.
	 */
	public void release(){
		hand.removeCallbacks(runbb);
		runbb = null;
		hand = null;
	}
}
