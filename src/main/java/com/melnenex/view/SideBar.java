/*
 * Draws a vertical strip of 26 letters plus # in equal slices of the view height and highlights
 * the touched one. onTouchEvent maps the finger's y to a slice index. When the index changes, it
 * tells the listener and fills the optional TextView. Lifting or cancelling clears the highlight
 * and hides that TextView. The choose field is shared by onTouchEvent and onDraw, and each change
 * is followed by invalidate so that the next draw shows it.
 */
package com.melnenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧字母索引条：A-Z 和 #，触摸时回调所触字母并在中间的TextView显示
 */
public class SideBar extends View {

	/**
	 * Top-to-bottom drawing order; the same index is used by onDraw and onTouchEvent.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
			"Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	private Paint paint = new Paint();
	// 当前触摸的字母下标，-1 表示没有
	private int choose = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context) {
		super(context);
	}

	/**
	 * 设置显示所触字母的TextView
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each letter gets an equal slice of the height, drawn centred in it.
		float single = (float) getHeight() / LETTERS.length;
		paint.setAntiAlias(true);
		// The size is capped by slice height and by view width, so letters fit a tall or a narrow
		// bar; e.g. 540 px high gives 20 px slices and 16 px text unless 60% of the width is
		// smaller.
		paint.setTextSize(Math.min(single * 0.8f, width * 0.6f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
			// Centres each letter horizontally by its measured width.
			float x = (width - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits 80% down the slice, leaving room above for the letter.
			canvas.drawText(LETTERS[i], x, single * i + single * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The letter is the slice of the height under the finger, e.g. y at 10% of the height
		// picks index 2 of 27.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (textView != null)
				textView.setVisibility(View.INVISIBLE);
			invalidate();
			break;
		default:
			// Fingers dragged above or below the bar give indexes out of range, and those are
			// ignored, as is the current letter, so the listener fires once per letter change.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null)
					listener.onTouchingLetterChanged(LETTERS[index]);
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Returning true keeps this view receiving the whole gesture, including the ACTION_UP that
		// resets it.
		return true;
	}

	/**
	 * 触摸字母变化的回调
	 */
	public interface OnTouchingLetterChangedListener {

		public void onTouchingLetterChanged(String s);
	}
}
