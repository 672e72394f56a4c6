/*
 * Base activity that adds short toast helpers for text or a string resource, and an openActivity
 * shortcut that starts another activity by class with an optional bundle of extras.
 */
package com.melnenex.contral.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity {

	/** 短时间显示Toast */
	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** 短时间显示Toast */
	public void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/** 打开Activity */
	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	/** 打开Activity，带参数 */
	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
