/*
 * Formats a timestamp string given in milliseconds as a yyyy-MM-dd date in the default time zone.
 */
package com.melnenex.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具
 */
@SuppressLint("SimpleDateFormat")
public class StringUtil {

	/**
	 * 毫秒数的字符串转为日期"yyyy-MM-dd"，不是数字时原样返回
	 */
	public static String DateToRiQi(String time) {
		try {
			// Non-numeric or null input throws into the catch, so "abc" comes back as "abc" and
			// null as null.
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time)));
		} catch (Exception e) {
			return time;
		}
	}
}
