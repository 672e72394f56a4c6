/*
 * Shows a pull-to-refresh, load-more list of recommended courses and opens a course when tapped.
 * getList asks CourseDao for the RECOMMEND list starting at startid and either replaces the
 * adapter's rows (refresh) or appends to them (load more). startid is shared paging state: refresh
 * resets it to null to fetch the first page, and load more sets it to the last shown course's id
 * so each request continues where the list ends. The first page is requested from init when the
 * view is first built.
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

public class RecFragment extends BaseFragment {
	private View rootView;
	private XListView xListView;
	private CourseAdapter adapter;
	/**
	 * Paging cursor sent to CourseDao; null asks for the first page.
	 */
	private Long startid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_rec, container,
					false);
			init();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	private void init() {
		xListView = (XListView) rootView.findViewById(R.id.rec_listview);
		xListView.setPullLoadEnable(true);
		adapter = new CourseAdapter(getActivity());
		xListView.setXListViewListener(new OnRefreshListener());
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(itemClickListener);
		getList(true);
	}
	private void getList(final boolean isRefresh) {
		CourseDao.getInstance().getList(CourseDao.RECOMMEND, startid,
				new OnBaseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<Course> data = new JsonData<>(response,
								Course.class);
						// The toast appears whenever the response is marked no more data;
						// getActivity is checked because the response can arrive after the
						// fragment is detached.
						if (data.isNoMore() && getActivity() != null) {
							Toast.makeText(getActivity(), "无更多数据",
									Toast.LENGTH_SHORT).show();
						}
						// Only valid responses change the list; an invalid one leaves the current
						// rows as they are.
						if (data.val()) {
							List<Course> list = data.getList();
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
						// onFinish stops both the refresh header and the load-more footer,
						// whichever of them started this request.
						xListView.stopLoadMore();
						xListView.stopRefresh();
					}
				});
	}
	private class OnRefreshListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			startid = null;
			getList(true);
		}

		@Override
		public void onLoadMore() {
			// With no rows there is no last id to page from, so the footer is stopped and no
			// request is made.
			if (adapter.getList() == null || adapter.getCount() == 0) {
				xListView.stopLoadMore();
				return;
			}
			// For example, with 20 rows shown, the courseid of row 19 becomes the cursor and the
			// next page is appended below it.
			startid = adapter.getList().get(adapter.getCount() - 1)
					.getCourseid();
			getList(false);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), CourseActivity.class);
			// The list position is one ahead of the adapter index, so the code subtracts one:
			// tapping position 1 opens adapter item 0.
			intent.putExtra("courseid", adapter
					.getItem(position - 1).getCourseid());
			startActivity(intent);
		}
	};
}
