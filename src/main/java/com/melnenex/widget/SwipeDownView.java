/*
 * Row that slides its content left to show a button area, by scrolling itself horizontally between
 * 0 and the button area's width. The owning list feeds it touches through onRequireTouchEvent,
 * which tells a drag from a tap, follows the finger while dragging and snaps open or closed on
 * release. setStatus is the one place that changes the status, scrolls and notifies the listener.
 * The list calls isOpen, isDragging and blockClick, and isCanClick tells callers whether the touch
 * counts as a click.
 */
package com.melnenex.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.melnenex.act.R;

/**
 * 可左滑展开的列表行（下载中）：内容占满宽度，按钮区在右侧屏幕外，
 * 向左拖动露出按钮，向右拖动收起。触摸事件由 SwipeDownListView 转交。
 */
public class SwipeDownView extends LinearLayout {

	/** 收起 */
	public static final int SLIDE_STATUS_OFF = 0;
	/** 开始拖动 */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** 展开 */
	public static final int SLIDE_STATUS_ON = 2;

	private LinearLayout viewContent;
	private View holder;
	private OnSlideListener listener;
	/**
	 * Starts closed at scroll 0; after that only setStatus changes it.
	 */
	private int status = SLIDE_STATUS_OFF;
	/**
	 * The system's scaled distance a finger may move before the move counts as a drag.
	 */
	private int touchSlop;
	/**
	 * downX and downY hold the press point; lastX holds the previous x, so each move scrolls by
	 * the step since then.
	 */
	private int downX, downY, lastX;
	private boolean dragging;
	private boolean canClick = true;

	public SwipeDownView(Context context) {
		this(context, R.layout.mydown_merge);
	}

	/**
	 * @param layoutId 含 view_content 和 holder（按钮区）的merge布局
	 */
	protected SwipeDownView(Context context, int layoutId) {
		super(context);
		setOrientation(HORIZONTAL);
		// Inflated into this horizontal layout, the content and the button area sit side by side.
		LayoutInflater.from(context).inflate(layoutId, this);
		viewContent = (LinearLayout) findViewById(R.id.view_content);
		holder = findViewById(R.id.holder);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置行的内容视图
	 */
	public void setContentView(View view) {
		viewContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.listener = listener;
	}

	/**
	 * 收起按钮区（已收起时什么也不做）
	 */
	public void shrink() {
		// The listener hears of the close only when the row was not already closed.
		if (status != SLIDE_STATUS_OFF)
			setStatus(SLIDE_STATUS_OFF, 0);
	}

	/**
	 * 本次触摸是否算点击：按下时行是收起的，且没有拖动
	 */
	public boolean isCanClick() {
		return canClick;
	}

	boolean isOpen() {
		return status == SLIDE_STATUS_ON;
	}

	boolean isDragging() {
		return dragging;
	}

	void blockClick() {
		canClick = false;
	}

	/**
	 * Handles the list's touch events for this row. Only horizontal moves past the touch slop
	 * drag the row; on release it opens when more than half of the buttons show, else closes.
	 */
	void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = y;
			dragging = false;
			// A press on an open row never counts as a click, because releasing it closes the row.
			canClick = status == SLIDE_STATUS_OFF;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag starts once the horizontal move passes the slop and is larger than the
			// vertical one, so mostly vertical moves stay with the list; e.g. with slop 16, dx 20
			// and dy 5 starts a drag, but dx 20 and dy 30 does not.
			if (!dragging && Math.abs(x - downX) > touchSlop
					&& Math.abs(x - downX) > Math.abs(y - downY)) {
				dragging = true;
				canClick = false;
				// Keeps the current scroll, so a drag from an open row continues from the open
				// position.
				setStatus(SLIDE_STATUS_START_SCROLL, getScrollX());
			}
			if (dragging) {
				// Moving the finger left scrolls the content left, between closed (0) and the
				// full button width.
				int scrollX = getScrollX() + lastX - x;
				// e.g. with 200 px of buttons at scroll 150, a further 80 px to the left gives
				// 230, held at 200.
				scrollTo(Math.max(0, Math.min(scrollX, holder.getWidth())), 0);
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// e.g. with 200 px of buttons, a release at 120 snaps open and a release at
				// exactly 100 snaps closed.
				if (getScrollX() > holder.getWidth() / 2)
					setStatus(SLIDE_STATUS_ON, holder.getWidth());
				else
					setStatus(SLIDE_STATUS_OFF, 0);
			} else if (status == SLIDE_STATUS_ON) {
				// A tap on an open row closes it.
				setStatus(SLIDE_STATUS_OFF, 0);
			}
			// Cleared on every release, so the list stops blocking its own scrolling for this row.
			dragging = false;
			break;
		}
	}

	/**
	 * The status changes before the scroll and the listener call, so the listener sees the new
	 * state with the row already moved.
	 */
	private void setStatus(int newStatus, int scrollX) {
		status = newStatus;
		scrollTo(scrollX, 0);
		if (listener != null)
			listener.onSlide(this, newStatus);
	}

	/**
	 * 展开状态变化的回调
	 */
	public interface OnSlideListener {

		/**
		 * @param status SLIDE_STATUS_OFF、SLIDE_STATUS_START_SCROLL 或 SLIDE_STATUS_ON
		 */
		public void onSlide(View view, int status);
	}
}
