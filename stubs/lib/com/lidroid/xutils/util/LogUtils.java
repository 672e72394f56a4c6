// Stand-in for the xUtils library's LogUtils (com.lidroid.xutils.util).
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Logs with a tag naming the caller: Class.method(L:line).
 */
public class LogUtils {

	/**
	 * Always logs; xUtils' LogUtils first checks its allowE flag.
	 */
	public static void e(String content) {
		Log.e(tag(), content);
	}

	public static void e(String content, Throwable tr) {
		Log.e(tag(), content, tr);
	}

	private static String tag() {
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String name = caller.getClassName();
		return name.substring(name.lastIndexOf('.') + 1) + "." + caller.getMethodName() + "(L:"
				+ caller.getLineNumber() + ")";
	}
}
