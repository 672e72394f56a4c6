/*
 * ListView with no behaviour of its own: the touch rules come from SwipeDownListView, which also
 * serves SwipeFavorView rows because they extend SwipeDownView.
 */
package com.melnenex.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 行为 SwipeFavorView 的ListView，触摸处理同 SwipeDownListView
 */
public class SwipeFavorListView extends SwipeDownListView {

	public SwipeFavorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeFavorListView(Context context) {
		super(context);
	}
}
