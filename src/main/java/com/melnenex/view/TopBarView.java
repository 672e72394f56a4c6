/*
 * Title bar that inflates a back button and a title into itself. The back button finishes the
 * activity that built the view, and setTit sets the title from a resource ID or a string.
 */
package com.melnenex.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnenex.act.R;

/**
 * 页面顶部标题栏：返回按钮 + 标题。返回按钮结束所在的Activity。
 */
public class TopBarView extends LinearLayout {

	private Context context;
	private TextView tit;

	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopBarView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// Kept for the back button's listener, which casts it to Activity when clicked.
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.topbar, this);
		// Set during construction, so setTit works straight after either constructor.
		tit = (TextView) findViewById(R.id.topbar_tit);
		findViewById(R.id.topbar_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bar always sits in an activity's layout, so its context is that activity.
				((Activity) TopBarView.this.context).finish();
			}
		});
	}

	/**
	 * 设置标题
	 * @param resId 字符串资源ID
	 */
	public void setTit(int resId) {
		tit.setText(resId);
	}

	/**
	 * 设置标题
	 * @param text 标题文字
	 */
	public void setTit(String text) {
		tit.setText(text);
	}
}
