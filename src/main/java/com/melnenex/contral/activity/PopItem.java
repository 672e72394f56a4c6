/*
 * Shows a small popup above a given view with an optional copy action and a second action whose
 * label can be replaced. When either is tapped, it reports which one to a registered
 * OnPopClickListener, along with the view the popup was last shown for. The popup and its views
 * are inflated on the first showPop and reused afterwards. Calling showPop while the popup is
 * visible closes it instead of showing it. The background bitmap is decoded once in the
 * constructor and shared by every showing.
 */
package com.melnenex.contral.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnenex.act.R;

public class PopItem {

	private Context context;
	private PopupWindow popupWindow;
	private Bitmap bitmap;
	private Drawable drawable;
	private View view;

	private int[] location;

	private int popupHeight, popupWidth;

	private TextView copy, del;
	private View line;

	public PopItem(Context context) {
		this.context = context;
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.pop_bg);
		drawable = new BitmapDrawable(context.getResources(), bitmap);
		// Reused buffer that receives the anchor's screen position.
		location = new int[2];
	}

	public void showPop(View view, boolean hasCopy) {
		showPop(view, hasCopy, null);
	}

	public void showPop(View view, String text) {
		showPop(view, false, text);
	}

	public void showPop(View v, boolean hasCopy, String text) {
		// Remembered so the tap callbacks report the view this popup was opened for.
		this.view = v;
		if (popupWindow == null) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_pop, null);
			// Measuring with 0, 0 means unspecified in both directions, which gives the content's
			// natural size used for centering below.
			view.measure(0, 0);
			popupWidth = view.getMeasuredWidth();
			popupHeight = view.getMeasuredHeight();
			popupWindow = new PopupWindow(view,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			copy = (TextView) view.findViewById(R.id.pop_copy);
			del = (TextView) view.findViewById(R.id.pop_del);
			line = view.findViewById(R.id.pop_line);
			copy.setOnClickListener(listener);
			del.setOnClickListener(listener);
		}
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			if (hasCopy) {
				line.setVisibility(View.VISIBLE);
				copy.setVisibility(View.VISIBLE);
			} else {
				line.setVisibility(View.GONE);
				copy.setVisibility(View.GONE);
			}
			// A null text keeps the label from the previous call, since the views are reused.
			if (text != null) {
				del.setText(text);
			}
			popupWindow.setBackgroundDrawable(drawable);
			popupWindow.setFocusable(true);
			v.getLocationOnScreen(location);
			// Centers the popup horizontally over the anchor with its bottom at the anchor's top.
			// For example, an anchor at x 100 with width 200 and a popup width of 80 gives x 160;
			// y is the anchor's top minus the popup height.
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
					+ v.getWidth() / 2 - popupWidth / 2, location[1]
					- popupHeight);
		}
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_copy:
				// Taps are ignored when no listener is registered.
				if (clickListener != null) {
					clickListener.clickLeft(view);
				}
				break;
			case R.id.pop_del:
				if (clickListener != null) {
					clickListener.clickRight(view);
				}
				break;
			}
		}
	};

	private OnPopClickListener clickListener;

	public void setOnPopClickListener(OnPopClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * clickLeft is called for the copy action and clickRight for the second action.
	 */
	public interface OnPopClickListener {
		public void clickLeft(View v);

		public void clickRight(View v);
	}

}
