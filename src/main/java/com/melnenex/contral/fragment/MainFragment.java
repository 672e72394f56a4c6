/*
 * Home screen that lists courses under a banner carousel, with pull-to-refresh and load-more
 * paging. When the view is first created, it shows the banners and courses that FileUtil has
 * cached, then requests fresh ones from BannerDao and CourseDao. A refresh replaces both the list
 * and the cache, while load-more appends a page that starts after the last shown course id. The
 * top buttons open MainActivity's side menu or SearchActivity, and tapping a course opens
 * CourseActivity with its id.
 */
package com.melnenex.contral.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.liyh.widget.XListView;
import com.melnenex.act.CourseActivity;
import com.melnenex.act.R;
import com.melnenex.contral.activity.MainActivity;
import com.melnenex.contral.activity.SearchActivity;
import com.melnenex.contral.adapter.CourseAdapter;
import com.melnenex.contral.base.BaseFragment;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.BannerDao;
import com.melnenex.model.dao.CourseDao;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.entity.Banner;
import com.melnenex.model.entity.Course;
import com.melnenex.util.FileUtil;
import com.melnenex.view.LoopImgs;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainFragment extends BaseFragment {
	private LoopImgs loopImgs;
	private View rootView;
	private XListView xListView;
	private ImageView topLeft, topRigth;
	private CourseAdapter adapter;
	/**
	 * Paging cursor passed to CourseDao: null for the first page, otherwise the id of the last
	 * listed course.
	 */
	private Long startid;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getActivity(), CourseActivity.class);
			// The position also counts two rows above the courses, one of them the banner header,
			// so two is subtracted to index the adapter.
			intent.putExtra("courseid", adapter.getItem(position - 2).getCourseid());
			startActivity(intent);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept when the view is recreated, so setup and the first requests
		// run only once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_main, container, false);
			init();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The kept view is detached from its old parent so that the next onCreateView can return
		// it and have it added again.
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	private void init() {
		topLeft = (ImageView) rootView.findViewById(R.id.main_topleft);
		topRigth = (ImageView) rootView.findViewById(R.id.main_topright);
		xListView = (XListView) rootView.findViewById(R.id.main_listview);
		loopImgs = new LoopImgs(getActivity());
		topLeft.setOnClickListener(clickListener);
		topRigth.setOnClickListener(clickListener);
		adapter = new CourseAdapter(getActivity());
		xListView.setPullLoadEnable(true);
		xListView.addHeaderView(loopImgs);
		// The banner header is sized as a 16:9 box across the screen width: 1080 px wide gives
		// 1080*9/16 = 607.5, truncated to 607 px.
		int w = getResources().getDisplayMetrics().widthPixels;
		int h = (int) (w * 9.0 / 16.0);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h);
		loopImgs.setLayoutParams(params);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(new OnRefreshListener());
		xListView.setOnItemClickListener(itemClickListener);
		// Cached lists fill the screen at once; null means nothing has been cached yet.
		List<Banner> banners = (List<Banner>) FileUtil.get("mBanners", getActivity());
		List<Course> courses = (List<Course>) FileUtil.get("mCourses", getActivity());
		if (banners != null)
			loopImgs.setData(banners);
		if (courses != null)
			adapter.setList(courses);
		// startid is still null here, so this fetches the first page.
		getList(true);
		getBanners();
	}

	private class OnRefreshListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			startid = null;
			getList(true);
		}

		@Override
		public void onLoadMore() {
			// With no course shown there is no cursor, so the load-more footer is simply stopped.
			if (adapter.getList() != null && adapter.getCount() != 0) {
				startid = adapter.getList().get(adapter.getCount() - 1).getCourseid();
				getList(false);
			} else {
				xListView.stopLoadMore();
			}
		}
	}

	/******************** 控制 ********************/
	private void getList(final boolean isRefresh) {
		CourseDao.getInstance().getList(CourseDao.ALL, startid, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Course> data = new JsonData<Course>(response, Course.class);
				// The notice is skipped when the fragment is no longer attached.
				if (data.isNoMore() && getActivity() != null)
					Toast.makeText(getActivity(), "无更多数据", Toast.LENGTH_SHORT).show();
				if (data.val()) {
					List<Course> list = data.getList();
					// A refresh replaces the list and rewrites the cache; a later page is appended
					// and not cached.
					if (isRefresh) {
						adapter.setList(list);
						FileUtil.save(list, "mCourses", getActivity());
					} else {
						adapter.addBottom(list, false);
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Both indicators are stopped whichever action started the request, however it ends.
				xListView.stopLoadMore();
				xListView.stopRefresh();
			}
		});
	}

	/**
	 * 加载轮播
	 */
	private void getBanners() {
		BannerDao.getInstance().getBanners(0, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Banner> data = new JsonData<Banner>(response, Banner.class);
				if (data.val()) {
					List<Banner> list = data.getList();
					// An empty result leaves the cached carousel in place; a non-empty one is
					// cached, shown, and ends any refresh indicator.
					if (!list.isEmpty()) {
						FileUtil.save(list, "mBanners", getActivity());
						loopImgs.setData(list);
						xListView.stopRefresh();
					}
				}
			}
		});
	}

	/******************** Listener ********************/
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches by view id between the two top buttons.
			switch (v.getId()) {
			case R.id.main_topleft:
				MainActivity.leftMenu.showMenu();
				break;
			case R.id.main_topright:
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
}
