// Stand-in for the XListView widget (com.liyh.widget): a ListView with pull-to-refresh and load-more.
package com.liyh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Its own header row comes first, before any header the caller adds, so list positions are one
 * more than the caller's. Dragging down past a threshold while at the top calls onRefresh; the
 * footer calls onLoadMore when clicked, or when a scroll by the user ends with it in view.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private final TextView headerText;
	private final TextView footer;
	private IXListViewListener listener;
	private boolean pullLoad;
	private boolean refreshing;
	private boolean loading;
	private boolean userScrolled;
	private float lastY = -1;
	private final int threshold;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, threshold / 4, 0, threshold / 4);
		footer.setText("查看更多");
		footer.setVisibility(GONE);
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footerBox = new LinearLayout(context);
		footerBox.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addFooterView(footerBox, null, false);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** Shows or hides the load-more footer. */
	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0)
				lastY = ev.getRawY();
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = headerText.getLayoutParams().height;
			if (!refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || height > 0)) {
				setHeaderHeight(Math.max(0, height + (int) (dy / 1.8f)));
				headerText.setText(headerText.getLayoutParams().height > threshold ? "松开刷新"
						: "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && headerText.getLayoutParams().height > 0) {
				if (headerText.getLayoutParams().height > threshold) {
					refreshing = true;
					setHeaderHeight(threshold);
					headerText.setText("正在刷新...");
					if (listener != null)
						listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		headerText.getLayoutParams().height = height;
		headerText.requestLayout();
	}

	private void startLoadMore() {
		if (!pullLoad || loading || listener == null)
			return;
		loading = true;
		footer.setText("正在加载...");
		listener.onLoadMore();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) {
			userScrolled = true;
		} else if (userScrolled) {
			userScrolled = false;
			if (getLastVisiblePosition() == getCount() - 1)
				startLoadMore();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/** Told of a pull down at the top and of a load-more. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
