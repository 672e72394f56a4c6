/*
 * Lists the groups of the courses the current user has joined, read from a local file whose key is
 * the user key followed by "groups". The root view and the list are built once. Each resume either
 * shows an empty-state label or fills the adapter, and with exactly one group it opens that
 * group's chat at once and calls MainActivity.activity.selectMain(). Both a row tap and that
 * automatic jump go through jump, which starts the group chat with the group's name and key.
 */
package com.melnenex.contral.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.activity.GroupChatActivity;
import com.melnenex.contral.activity.MainActivity;
import com.melnenex.contral.adapter.GroupAdapter;
import com.melnenex.contral.base.BaseFragment;
import com.melnenex.model.entity.Group;
import com.melnenex.util.FileUtil;

import java.util.List;

/**
 * 课程列表 - 加入的课程
 * 
 */
public class CourseFragment extends BaseFragment {
	private View rootView;
	private ImageView topLeft;
	private ListView listView;
	private GroupAdapter adapter;
	private TextView noGroup;
	/**
	 * Read once in init; onResume only displays this list and does not reload it.
	 */
	private List<Group> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_course, container,
					false);
			init();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (list == null || list.isEmpty()) {
			noGroup.setVisibility(View.VISIBLE);
		} else {
			noGroup.setVisibility(View.GONE);
			// 只有一个课程的话，直接跳进课程
			if (list.size() == 1) {
				jump(0);
				MainActivity.activity.selectMain();
			}

			adapter.setList(list);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void init() {
		topLeft = (ImageView) rootView.findViewById(R.id.course_topleft);
		listView = (ListView) rootView.findViewById(R.id.course_listview);
		noGroup = (TextView) rootView.findViewById(R.id.course_nogroup);
		adapter = new GroupAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		topLeft.setOnClickListener(clickListener);
		// The cast is unchecked, so whatever object FileUtil.get returns for this key is treated
		// as a group list. A null result leads onResume to show the empty label.
		list = (List<Group>) FileUtil.get(App.getCurrentUser().getUserkey()
				+ "groups", getActivity());
		LogUtils.e("hehe");
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.course_topleft:
				MainActivity.leftMenu.showMenu();
				break;

			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			jump(position);
		}
	};

	private void jump(int position) {
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), GroupChatActivity.class);
			intent.putExtra("isgroup", true);
			// position indexes the list field. It matches the adapter rows because onResume gives
			// the same list to the adapter.
			intent.putExtra("name", list.get(position).getGname());
			intent.putExtra("key", list.get(position)
					.getGroupkey());
			startActivity(intent);
		}
	}

}
