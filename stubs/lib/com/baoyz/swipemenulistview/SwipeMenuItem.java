// Stand-in for the SwipeMenuListView library's SwipeMenuItem (com.baoyz.swipemenulistview).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's menu: a title on a background, so many pixels wide.
 */
public class SwipeMenuItem {
	private final Context context;
	String title;
	int titleColor;
	int titleSize;
	Drawable background;
	int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleColor(int color) {
		titleColor = color;
	}

	/** In sp. */
	public void setTitleSize(int size) {
		titleSize = size;
	}

	public void setBackground(int resId) {
		background = context.getResources().getDrawable(resId);
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
