/*
 * Singleton that formats epoch-millisecond times as short date strings and as Chinese elapsed-time
 * phrases, using the default time zone.
 */
package com.melnenex.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具包
 *
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

	public final long SECOND = 1000;
	public final long MINUTE = 60 * SECOND;
	public final long HOUR = 60 * MINUTE;
	public final long DAY = 24 * HOUR;
	/**
	 * Months count as 30 days and years as 12 such months, 360 days, in the relative-time buckets.
	 */
	public final long MONTH = 30 * DAY;
	public final long YEAR = 12 * MONTH;
	
	private static class DateUtilHolder{
		private static final DateUtil dateUtil = new DateUtil();
	}
	
	private DateUtil(){}
	
	public static DateUtil getInstance(){
		return DateUtilHolder.dateUtil;
	}
	
	public String getTime(String longTime){
		String re = "";
		try{
			// Non-numeric input is caught and gives an empty string.
			long time = Long.valueOf(longTime);
			re = getTime(time);
		}catch(Exception e){
			
		}
		return re;
	}
	
	public String getTime(long time){
		// SimpleDateFormat is not thread-safe; a new one is built on every call.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		return sdf.format(new Date(time));
	}
	
	public String getDate(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
		return sdf.format(new Date(time));
	}
	
	public String getTime(){
		return getTime(getCurrent());
	}
	
	public String getTimeDis(long start,long end){
		long dis =end-start;
		String string = "";
		if(dis<MINUTE){
			string = "观看不足一分钟";
		}else if(dis<HOUR){
			// Example: dis = 125000 ms gives 2 minutes and 5 seconds.
			string = dis/MINUTE+"分"+(dis%MINUTE)/SECOND+"秒";
		}else if(dis<DAY){
			string = dis/HOUR+"小时"+(dis%HOUR)/MINUTE+"分";
		}
		return string;
	}
	
	public String getTimeDis(long time){
		long dis = getCurrent()-time;
		String string;
		// A future time makes dis negative and is shown as just now.
		if(dis<MINUTE){
			string = "刚刚";
		}else if(dis<HOUR){
			string = dis/MINUTE+"分钟前";
		}else if(dis<DAY){
			string = dis/HOUR+"小时前";
		}else if(dis<MONTH){
			// Example: dis = 90000000 ms, 25 hours, gives 1 day ago.
			string = dis/DAY+"天前";
		}else if(dis<YEAR){
			string = dis/MONTH+"月前";
		}else{
			string = dis/YEAR + "年前";
		}		
		return string;
	}
	
	public long getCurrent(){
		return System.currentTimeMillis();
	}
	
}
