/*
 * Shows the signed-in user's favourite courses, fetched from the server through CollectDao into a
 * CollectAdapter on a swipe-menu list. Swiping a row reveals one delete button. Its click asks the
 * server to drop that favourite and, on success, removes the row locally. Tapping a row opens
 * CourseActivity for that row's course id. The adapter is attached in init before getCollects
 * starts the request, so the asynchronous reply always has an adapter to fill.
 */
package com.melnenex.contral.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melnenex.act.CourseActivity;
import com.melnenex.act.R;
import com.melnenex.contral.adapter.CollectAdapter;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.CollectDao;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.entity.Collect;
import com.melnenex.view.TopBarView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity {

	private TopBarView top;
	private SwipeMenuListView listView;
	private CollectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollect);
		init();
	}

	private void init() {
		top = (TopBarView) findViewById(R.id.mycollect_top);
		listView = (SwipeMenuListView) findViewById(R.id.mycollect_listview);
		top.setTit(R.string.mycollect);
		adapter = new CollectAdapter(this);
		listView.setAdapter(adapter);
		// The list calls the creator to build each row's swipe menu; the two listeners below
		// receive menu-button clicks and plain row taps.
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(menuListener);
		listView.setOnItemClickListener(itemClickListener);
		getCollects();
	}

	/**
	 * Builds the same single delete button for every row, so the menu index passed to the click
	 * listener can only be 0, and the listener ignores it.
	 */
	private SwipeMenuCreator creator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(MyCollectActivity.this);
			deleteItem.setTitle("删除");
			deleteItem.setTitleColor(Color.WHITE);
			deleteItem.setTitleSize(20);
			deleteItem.setBackground(R.drawable.button_shanchu);
			// set item width
			deleteItem.setWidth(dp2px(90));
			menu.addMenuItem(deleteItem);
		}
	};

	private SwipeMenuListView.OnMenuItemClickListener menuListener = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// position is the row whose menu was opened, and it indexes the adapter's list as it
			// is at click time.
			cancelCollect(position);
			return false;
		}
	};

	/**
	 * The row is removed locally only after the server reports success, so a failed request leaves
	 * the list unchanged. The removal takes the favourite the menu was clicked on, wherever it is
	 * by then.
	 */
	private void cancelCollect(final int position) {
		final Collect collect = adapter.getItem(position);
		CollectDao.getInstance().setCollect(CollectDao.DEL,
				collect.getCourseid(),
				new OnBaseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						showShortToast("取消收藏");
						adapter.getList().remove(collect);
						adapter.notifyDataSetChanged();
					}
				});
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(MyCollectActivity.this,
					CourseActivity.class);
			// The course id is read from the adapter's current list, so the course that opens
			// matches the row as displayed.
			intent.putExtra("courseid", adapter.getItem(position)
					.getCourseid());
			startActivity(intent);
		}
	};

	/**
	 * dp转px
	 */
	private int dp2px(int dp) {
		// applyDimension multiplies dp by the display density and the cast truncates; for example,
		// 90 dp at density 1.5 gives 135 px, and at density 2.0 gives 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void getCollects() {
		CollectDao.getInstance().getCollect(new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Collect> data = new JsonData<Collect>(response,
						Collect.class);
				// Only a response that JsonData validates replaces the adapter's list; otherwise
				// the list keeps whatever it already held.
				if (data.val()) {
					List<Collect> list = data.getList();
					adapter.setList(list);
				}
			}
		});
	}

}
