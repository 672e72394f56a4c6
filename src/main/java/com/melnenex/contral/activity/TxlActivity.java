/*
 * Shows the signed-in user's friend list, with a tappable header row above it and a side letter
 * bar for jumping. Each onResume reloads the cached friends list through FileUtil under the
 * current user key plus "friends", stamps each entry with the first letter of its name, sorts by
 * that letter and hands the list to the adapter. Because the header takes list row 0, every
 * position passed between the list and the data is offset by one. The header also holds two dots
 * whose visibility follows the "newf" and "newm" preference flags.
 */
package com.melnenex.contral.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.adapter.TxlAdapter;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.model.entity.User;
import com.melnenex.util.CharacterParser;
import com.melnenex.util.FileUtil;
import com.melnenex.util.PreferenceUtil;
import com.melnenex.view.SideBar;
import com.melnenex.view.TopBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TxlActivity extends BaseActivity {
	private TopBarView top;
	private ListView listView;
	private SideBar sideBar;
	private TextView centerText;
	private TextView point1, point2; // 小红点
	/**
	 * Replaced on every onResume. The same reference goes to the adapter and is indexed by the
	 * item-click listener, so both see one ordering.
	 */
	private List<User> list;
	private TxlAdapter adapter;
	private AbsListView.LayoutParams params;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txltop_newfriend:
				openActivity(InvatationActivity.class);
				break;
			case R.id.txltop_chatlist:
			    openActivity(ChatListActivity.class);
				break;
			default:
				break;
			}
		}
	};

	private Comparator<User> comparator = new Comparator<User>() {

		@Override
		public int compare(User lhs, User rhs) {

			// Collections.sort is stable, so users that share a letter keep the order the cached
			// file had. Letters "B" then "A" sort to A first.
			return lhs.getLetter().compareTo(rhs.getLetter());
		}
	};
	private SideBar.OnTouchingLetterChangedListener lcListener = new SideBar.OnTouchingLetterChangedListener() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onTouchingLetterChanged(String s) {

			// Only the first character of the touched letter is looked up, upper-cased. The
			// adapter answers -1 when no friend starts with it.
			int position = adapter.getFirstPosition(s.substring(0, 1)
					.toUpperCase());
			// 列表头部占第一行，没有该字母时不动
			if (position != -1) {
				// Adapter positions exclude the header. If the first "C" is at adapter position 3
				// and there is one header, the list selects row 4.
				listView.setSelection(position + listView.getHeaderViewsCount());
			}
		}
	};
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row 0 is the header. Its two sections handle their own clicks, so a tap there opens
			// no profile.
			if (position == 0)return; 
			// 点击通讯录界面列表跳到详情界面
			Bundle bundle = new Bundle();
			// Subtracting one maps the list row back to the data index. UserInfoActivity reads
			// this key with getString("user").
			bundle.putSerializable("user", list.get(position - 1).getUserkey());
			openActivity(UserInfoActivity.class, bundle);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_txl);
		init();
	}

	private void init() {
		top = (TopBarView) findViewById(R.id.txl_top);
		listView = (ListView) findViewById(R.id.txl_listview);
		sideBar = (SideBar) findViewById(R.id.txl_sidebar);
		centerText = (TextView) findViewById(R.id.txl_center);
		// 标题栏
		top.setTit(R.string.txl);
		// 右侧滑动字母的监听
		sideBar.setTextView(centerText);
		sideBar.setOnTouchingLetterChangedListener(lcListener);
		// 列表头部
		initTop();
		// 好友列表
		adapter = new TxlAdapter(this);
		// initTop runs above, so the header is added before the adapter is set, which older
		// ListView versions require.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (App.getCurrentUser() != null) {
			// With no signed-in user the previous list stays. A missing cache gives null, which
			// becomes an empty list below.
			list = (List<User>) FileUtil.get(App.getCurrentUser().getUserkey()
					+ "friends", this);
		}
		if (list == null) {
			list = new ArrayList<User>();
		}
		orderList();
		// point1 and point2 exist only after initTop in onCreate, which runs before onResume.
		if (PreferenceUtil.getInstance().getBoolean("newf")) {
			point1.setVisibility(View.VISIBLE);
		} else {
			point1.setVisibility(View.GONE);
		}
		if (PreferenceUtil.getInstance().getBoolean("newm")) {
			point2.setVisibility(View.VISIBLE);
		} else {
			point2.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化列表头部并绑定监听器
	 */
	private void initTop() {
		View title = getLayoutInflater().inflate(R.layout.txl_topview, null);
		LinearLayout newFriend = (LinearLayout) title
				.findViewById(R.id.txltop_newfriend);
		LinearLayout chatList = (LinearLayout) title
				.findViewById(R.id.txltop_chatlist);
		point1 = (TextView)title.findViewById(R.id.txltop_point1);
		point2 = (TextView)title.findViewById(R.id.txltop_point2);
		newFriend.setOnClickListener(clickListener);
		chatList.setOnClickListener(clickListener);
		listView.addHeaderView(title);
	}

	private void orderList() {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setLetter(
					CharacterParser.getInstance().getFirstLetter(
							list.get(i).getUname()));
		}
		// The sort runs after every letter is set, because the comparator calls compareTo on
		// getLetter and would throw on a null letter.
		Collections.sort(list, comparator);
		adapter.setList(list);
	}

}
