/*
 * Lists courses related to one course in a pull-to-refresh list with load-more paging. Nothing is
 * fetched until setCourseid supplies the course, and once a valid id is stored later calls are
 * ignored. getList sends courseid with the startid cursor, and its handler replaces the list on
 * refresh or appends to it on load-more. A pull-down clears the cursor, and a pull-up sets it to
 * the last loaded courseid.
 */
package com.melnenex.contral.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.liyh.widget.XListView;
import com.melnenex.act.R;
import com.melnenex.contral.adapter.CourseAdapter;
import com.melnenex.contral.base.BaseFragment;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.CourseDao;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.entity.Course;
import com.melnenex.util.ValidateUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 课程关联
 * 
 */
public class CourseCorrelationFrag extends BaseFragment {
	private View rootView;
	@ViewInject(R.id.xList)
	private XListView xList;
	private CourseAdapter adapter;
	/**
	 * startid is the paging cursor and is null for the first page. courseid is fixed by the first
	 * call that stores a valid id.
	 */
	private Long startid, courseid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_course_correlation,
					container, false);
			// Injection must come before init, because init uses the injected xList.
			ViewUtils.inject(this, rootView);
			init();
		}
		return rootView;
	}

	private void init() {
		adapter = new CourseAdapter(getActivity());
		xList.setPullLoadEnable(true);
		xList.setAdapter(adapter);
		xList.setXListViewListener(new OnRefreshListener());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	public void setCourseid(Long courseid) {
		// The guard checks the stored id, so only the first call that leaves a valid id starts a
		// fetch. For example, setCourseid(5) followed by setCourseid(9) loads the list for 5 only.
		if (!ValidateUtil.isValid(this.courseid)) {
			this.courseid = courseid;
			getList(true);
		}
	}

	/** 获取列表 */
	private void getList(final boolean isRefresh) {
		// A refresh or load-more that happens before setCourseid sends no request.
		if (ValidateUtil.isValid(courseid)) {
			CourseDao.getInstance().getCourseRel(courseid, startid,
					new OnBaseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							JsonData<Course> data = new JsonData<Course>(
									response, Course.class);
							// 无更多数据 (not once the screen is gone)
							if (data.isNoMore() && getActivity() != null) {
								Toast.makeText(getActivity(), "无更多数据",
										Toast.LENGTH_SHORT).show();
							}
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
							// Both indicators stop however the request ends.
							xList.stopLoadMore();
							xList.stopRefresh();
						}
					});
		}

	}

	/** 下拉监听 */
	private class OnRefreshListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			startid = null;
			getList(true);
		}

		@Override
		public void onLoadMore() {
			// A null or empty list has no last item to page from, so the footer is stopped
			// instead.
			if (adapter.getList() != null && adapter.getCount() != 0) {
				startid = adapter.getList().get(adapter.getCount() - 1)
						.getCourseid();
				getList(false);
			} else {
				xList.stopLoadMore();
			}
		}
	}

}
