// Stand-in for the SlidingMenu library (com.slidelib): a left menu behind the activity's content.
package com.slidelib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the menu under the content. Showing the menu moves the content right, leaving
 * behindOffset pixels of it in view, so the menu behind can be seen and touched. A swipe right on
 * the content (from its left edge in TOUCHMODE_MARGIN, anywhere in TOUCHMODE_FULLSCREEN) opens the
 * menu; while it is open a tap or a swipe left on the content closes it.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behind;
	private View content;
	private int behindOffset;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int touchModeBehind = TOUCHMODE_MARGIN;
	private boolean showing;
	private boolean tracking;
	private float downX;
	private final int slop;
	private final int margin;

	public SlidingMenu(Context context) {
		super(context);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		margin = (int) (48 * getResources().getDisplayMetrics().density);
		behind = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The menu is always on the left: LEFT is the only mode here. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setTouchModeBehind(int mode) {
		touchModeBehind = mode;
	}

	/** How much of the content, in pixels, stays in view while the menu shows. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		((LayoutParams) behind.getLayoutParams()).rightMargin = offset;
		behind.requestLayout();
		slide();
	}

	/** Moves the activity's content view into this layout, over the menu (SLIDING_CONTENT). */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		content = parent.getChildAt(0);
		parent.removeView(content);
		if (content.getBackground() == null)
			content.setBackgroundColor(Color.WHITE);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Moves the content at once; the library's showMenu() animates the slide.
	 */
	public void showMenu() {
		showing = true;
		behind.setVisibility(VISIBLE);
		slide();
	}

	/**
	 * Moves the content back at once; the library's showContent() animates the slide.
	 */
	public void showContent() {
		showing = false;
		behind.setVisibility(INVISIBLE);
		slide();
	}

	private void slide() {
		if (content != null)
			content.setTranslationX(showing ? Math.max(0, getWidth() - behindOffset) : 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		slide();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			if (showing)
				tracking = touchModeBehind != TOUCHMODE_NONE && downX >= content.getTranslationX();
			else
				tracking = touchModeAbove == TOUCHMODE_FULLSCREEN
						|| (touchModeAbove == TOUCHMODE_MARGIN && downX < margin);
			// a touch on the content beside the open menu is ours
			return showing && tracking;
		case MotionEvent.ACTION_MOVE:
			// closed: only a swipe right, which opens the menu
			return tracking && ev.getX() - downX > slop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (!showing && dx > slop)
				showMenu();
			else if (showing && dx <= slop)
				showContent();
			tracking = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			tracking = false;
		}
		return true;
	}
}
