/*
 * ListView that passes each touch to the SwipeDownView row under the finger, remembers the last
 * row that ended up open, and closes it when a touch starts elsewhere. onInterceptTouchEvent
 * clears the focused row on every down. onTouchEvent picks the row on ACTION_DOWN and feeds it the
 * rest of the gesture. A row touched while another row closes gets its click blocked.
 */
package com.melnenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 行为 SwipeDownView 的ListView：把触摸事件交给手指下的行，记住展开的行，
 * 触摸别处时收起它。
 */
public class SwipeDownListView extends ListView {

	// 本次触摸的行
	private SwipeDownView focused;
	// 最近展开的行
	private SwipeDownView open;

	public SwipeDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeDownListView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A touch that starts on a row's button never reaches onTouchEvent's ACTION_DOWN, so the
		// row of the previous touch is dropped here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			focused = null;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// pointToPosition gives an adapter position, and subtracting the first visible one
			// makes it a child index; e.g. position 12 with 10 first visible is child 2.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			View child = position == INVALID_POSITION ? null
					: getChildAt(position - getFirstVisiblePosition());
			// Rows of any other type get no forwarded touches.
			focused = child instanceof SwipeDownView ? (SwipeDownView) child : null;
			if (focused != null)
				focused.onRequireTouchEvent(ev);
			// Touching anywhere but the open row closes it, and that touch is no click.
			if (open != null && open != focused && open.isOpen()) {
				open.shrink();
				if (focused != null)
					focused.blockClick();
			}
		} else if (focused != null) {
			focused.onRequireTouchEvent(ev);
			// Checked after forwarding, so a row opened by this very event is remembered.
			if (focused.isOpen())
				open = focused;
			// While a row is dragged sideways the list does not scroll.
			if (ev.getAction() == MotionEvent.ACTION_MOVE && focused.isDragging())
				return true;
		}
		// Every event still reaches the ListView, so scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}
}
