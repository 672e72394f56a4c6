/*
 * Lets the user pick a course category from a popup menu and lists the courses in that category.
 * On first view creation the category tree is fetched, and when it arrives the popup is filled and
 * shown. Choosing an entry clears the current list, closes the popup and requests that category's
 * courses. Their result replaces the adapter list. Tapping a course opens the course screen with
 * its courseid.
 */
package com.melnenex.contral.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melnenex.act.CourseActivity;
import com.melnenex.act.R;
import com.melnenex.contral.adapter.CourseAdapter;
import com.melnenex.contral.base.BaseFragment;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.CourseDao;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.entity.CateLevel0;
import com.melnenex.model.entity.Course;
import com.melnenex.widget.PopListView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 按分类筛选课程
 * 
 */
public class BnzFragment extends BaseFragment {

	private ListView listView;
	private CourseAdapter adapter;
	private View rootView;
	private PopListView popListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated and wired once and then reused, so the chosen category's
		// courses stay when the view is rebuilt.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_bnz, container, false);
			init();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached view from its old parent lets onCreateView return it again, since
		// Android will not add a view that already has a parent.
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	private void init() {
		listView = (ListView) rootView.findViewById(R.id.bnz_listview);

		adapter = new CourseAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		// 分类菜单
		popListView = new PopListView(getActivity());
		popListView.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		popListView.setOnPopShowListener(new PopListView.OnPopShowListener() {

			@Override
			public void onShow(View v) {
			}
		});
		// listener
		popListView.setOnPopItemClickListener(new PopListView.OnPopItemClickListener() {
			@Override
			public void onClick(String catename, Long parentid, Long cateid,
					View v) {
				// The old courses are cleared at once, before the new category's request returns.
				adapter.getList().clear();
				popToggle();
				search(cateid);
			}
		});
		getCateData();
	}

	/**
	 * Hides the popup if it is showing and shows it otherwise, anchored to the pop_target view. It
	 * does nothing until both the popup and the root view exist.
	 */
	public void popToggle() {
		if (popListView != null && rootView != null) {
			if (popListView.isShowing()) {
				popListView.dismiss();
			} else {
				View v = rootView.findViewById(R.id.pop_target);
				popListView.show(v);
			}

		}
	}

	// item click listener
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), CourseActivity.class);
			// The clicked position is used as the adapter index without any offset.
			intent.putExtra("courseid", adapter.getItem(position)
					.getCourseid());
			startActivity(intent);
		}
	};

	/** 获取分类 */
	private void getCateData() {
		CourseDao.getInstance().getCate(new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<CateLevel0> jd = new JsonData<CateLevel0>(response,
						CateLevel0.class);
				// Only a valid category response fills the menu and opens it. Otherwise the popup
				// is not opened here.
				if (jd.val()) {
					List<CateLevel0> cl0 = jd.getList();
					popListView.initUI(cl0);
					popToggle();
				}
			}
		});
	}

	/** 根据分类搜索 */
	private void search(Long cateid) {
		CourseDao.getInstance().selectCourse(cateid, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				super.onSuccess(statusCode, headers, response);
				JsonData<Course> data = new JsonData<Course>(response,
						Course.class);
				// When the response is not valid, the list stays as it was after the clear in the
				// popup handler, which is empty.
				if (data.val()) {
					List<Course> list = data.getList();
					adapter.setList(list);
				}
			}
		});
	}
}
