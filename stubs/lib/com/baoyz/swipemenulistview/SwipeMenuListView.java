// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview): rows that swipe open.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Each row gets the menu the creator builds, under its right end. Dragging a row left slides it
 * aside to show the menu; a click on a menu item calls the listener, and the row closes unless
 * the listener returns true. One row is open at a time.
 */
public class SwipeMenuListView extends ListView {
	private static final int UNDECIDED = 0, SWIPE = 1, OTHER = 2;
	private SwipeMenuCreator creator;
	private OnMenuItemClickListener listener;
	private final int slop;
	private Row touched;
	private Row opened;
	private float downX, downY, startX;
	private int gesture;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	/** Wraps each row of the adapter together with its menu. */
	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(new BaseAdapter() {
			{
				adapter.registerDataSetObserver(new DataSetObserver() {
					public void onChanged() {
						notifyDataSetChanged();
					}

					public void onInvalidated() {
						notifyDataSetInvalidated();
					}
				});
			}

			public int getCount() {
				return adapter.getCount();
			}

			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				Row row = (Row) convertView;
				View content = adapter.getView(position, row == null ? null : row.content, parent);
				if (row == null || row.content != content)
					row = new Row(content);
				row.position = position;
				row.close();
				return row;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		return gesture == SWIPE || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		return gesture == SWIPE || super.onTouchEvent(ev);
	}

	private void track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			gesture = UNDECIDED;
			View v = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touched = v instanceof Row && ((Row) v).menuWidth > 0 ? (Row) v : null;
			if (opened != null && opened != touched) {
				opened.close();
				opened = null;
			}
			startX = touched == null ? 0 : touched.content.getTranslationX();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (gesture == UNDECIDED && Math.max(Math.abs(dx), Math.abs(dy)) > slop) {
				gesture = touched != null && Math.abs(dx) > Math.abs(dy) ? SWIPE : OTHER;
				if (gesture == SWIPE) {
					// the list lets go of its own tap or scroll
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (gesture == SWIPE)
				touched.slide(startX + dx);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (gesture == SWIPE)
				opened = touched.settle() ? touched : null;
			break;
		}
	}

	/** A row: the adapter's view over its menu. */
	private class Row extends FrameLayout {
		final View content;
		final LinearLayout menuView;
		final SwipeMenu menu;
		int position;
		int menuWidth;

		Row(View content) {
			super(SwipeMenuListView.this.getContext());
			this.content = content;
			menu = new SwipeMenu();
			if (creator != null)
				creator.create(menu);
			menuView = new LinearLayout(getContext());
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setText(item.title);
				button.setTextColor(item.titleColor);
				if (item.titleSize > 0)
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				button.setBackground(item.background);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (listener == null || !listener.onMenuItemClick(position, menu, index))
							close();
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.width,
						LayoutParams.MATCH_PARENT));
				menuWidth += item.width;
			}
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
					Gravity.RIGHT));
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT,
					lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
			close();
		}

		void slide(float x) {
			x = Math.max(-menuWidth, Math.min(0, x));
			content.setTranslationX(x);
			menuView.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
		}

		/** Opens the row if dragged past half its menu, else closes it; says whether open. */
		boolean settle() {
			boolean open = content.getTranslationX() < -menuWidth / 2f;
			slide(open ? -menuWidth : 0);
			return open;
		}

		void close() {
			slide(0);
		}
	}

	public interface OnMenuItemClickListener {
		/** @return true to keep the row open */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}
}
