/*
 * Shows short toasts on the application context and keeps the last one in a static field, so each
 * new toast cancels the one before.
 */
package com.melnenex.util;

import android.widget.Toast;

import com.melnenex.config.App;

/**
 * 不依赖界面的Toast，新的提示替换还在显示的旧提示
 */
public class ToastBreak {

	private static Toast toast;

	public static void showToast(String text) {
		if (toast != null) {
			// Cancelling first stops toasts from queuing and showing one after another.
			toast.cancel();
		}
		toast = Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}
}
