/*
 * Shows a paged list of all courses in a pull-to-refresh list. The first page loads when the view
 * is first built, a pull-down reloads from the start, and a pull-up appends the next page. Paging
 * state is held in startid: onRefresh clears it and onLoadMore sets it, then each calls getList.
 * The response handler then replaces or extends the adapter list.
 */
package com.melnenex.contral.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.liyh.widget.XListView;
import com.melnenex.act.CourseActivity;
import com.melnenex.act.R;
import com.melnenex.contral.adapter.CourseAdapter;
import com.melnenex.contral.base.BaseFragment;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.CourseDao;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.entity.Course;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 全部课程
 * 
 */
public class AllFragment extends BaseFragment {
	/**
	 * Paging cursor sent with the list request. Null asks for the first page.
	 */
	private Long startid;
	private XListView xListView;
	private CourseAdapter adapter;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating and wiring happen only on the first call, so the loaded courses and the cursor
		// survive a rebuild of the fragment's view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_rec, container, false);
			init();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached root view is detached from its old container so the next onCreateView can
		// return it for a new one. Android refuses to add a view that still has a parent.
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	private void init() {
		xListView = (XListView) rootView.findViewById(R.id.rec_listview);
		xListView.setPullLoadEnable(true);
		adapter = new CourseAdapter(getActivity());
		xListView.setXListViewListener(new OnRefreshListener());
		xListView.setOnItemClickListener(itemClickListener);
		xListView.setAdapter(adapter);
		getList(true);
	}

	/** 获取列表 */
	private void getList(final boolean isRefresh) {
		CourseDao.getInstance().getList(CourseDao.ALL, startid,
				new OnBaseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<Course> data = new JsonData<Course>(response,
								Course.class);
						// 无更多数据
						if (data.isNoMore() && getActivity() != null) {
							Toast.makeText(getActivity(), "无更多数据",
									Toast.LENGTH_SHORT).show();
						}
						if (data.val()) {
							List<Course> list = data.getList();
							// A refresh replaces the whole list, while a load-more appends the
							// page at the bottom.
							if (isRefresh) {
								adapter.setList(list);
							} else {
								adapter.addBottom(list, false);
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Both indicators are stopped whatever triggered the request, however it
						// ends.
						xListView.stopLoadMore();
						xListView.stopRefresh();
					}
				});

	}

	// item listener
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), CourseActivity.class);
			// The clicked position is reduced by one before the adapter lookup, so row position 1
			// reads adapter item 0.
			intent.putExtra("courseid", adapter.getItem(position - 1)
					.getCourseid());
			startActivity(intent);
		}
	};

	/** 下拉监听 */
	private class OnRefreshListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			startid = null;
			getList(true);
		}

		@Override
		public void onLoadMore() {
			if (adapter.getList() != null) {
				if (adapter.getCount() != 0) {
					// The paging cursor is the courseid of the last loaded item. While the list is
					// null or empty no page is asked for, and the footer stops.
					startid = adapter.getList().get(adapter.getCount() - 1)
							.getCourseid();
					getList(false);
					return;
				}
			}
			xListView.stopLoadMore();

		}
	}

}
