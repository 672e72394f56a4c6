/*
 * Builds a left sliding drawer for a host Activity. attach creates the SlidingMenu, inflates the
 * menu layout and fills seven fixed entries, so it must run before setData, enableMenu, showMenu
 * or showContent. setData fills the header from App.getCurrentUser(), or resets it to logged-out
 * values when there is no user. Most entries start an Activity directly, while the home entry and
 * the user header call back through the OpenFrg given to setOpenMy.
 */
package com.melnenex.contral.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.slidelib.SlidingMenu;
import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.adapter.MyListAdapter;
import com.melnenex.model.entity.MyListItem;
import com.melnenex.model.entity.User;
import com.melnenex.util.ImageUtil;
import com.melnenex.util.IntegralUtil;

import java.util.ArrayList;
import java.util.List;

public class LeftMenu {
	/**
	 * Must be an Activity, since attach casts it; it also starts every screen this menu opens.
	 */
	private Context context;
	private View view;
	private SlidingMenu slidingMenu;
	private MyListAdapter adapter;

	private ImageView photo;
	private TextView name, intergral, intergralPro;
	private ListView listView;
	private LinearLayout uinfo;
	private ProgressBar progress;
	private OpenFrg openFrg;
	private IntegralUtil integralUtil;

	public LeftMenu(Context context) {
		this.context = context;
		integralUtil = new IntegralUtil(context);
	}

	public void attach() {
		slidingMenu = new SlidingMenu(context);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setBehindOffset(140);
		slidingMenu.attachToActivity((Activity) context,
				SlidingMenu.SLIDING_CONTENT);
		// Inflated before initView because getView searches inside this view. The null parent
		// leaves it detached until setMenu receives it.
		view = LayoutInflater.from(context).inflate(R.layout.left_menu, null);
		initView();
		slidingMenu.setMenu(view);
	}

	private void initView() {
		photo = getView(R.id.left_photo);
		name = getView(R.id.left_name);
		intergral = getView(R.id.left_intergral);
		progress = getView(R.id.left_interpro);
		intergralPro = getView(R.id.left_interprotxt);
		listView = getView(R.id.left_listview);
		uinfo = getView(R.id.left_uinfo);
		uinfo.setOnClickListener(clickListener);
		// A starting maximum of 100 matches the "0/100" text that clearData writes. initData
		// replaces it with the user's own maximum.
		progress.setMax(100);
		adapter = new MyListAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		initAdapter();
	}

	private void initData() {
		User user = App.getCurrentUser();
		// With no head icon the photo keeps what it showed before, such as the default head set by
		// clearData.
		if (user.getHeadicon() != null)
			ImageUtil.getInstance().Round(photo, user.getHeadicon(), 2);
		name.setText(user.getUname());
		intergral.setText(integralUtil.getLevelString(user.getIntegral()));
		progress.setMax(user.getMaxintegral());
		// For integral 30 and max integral 120, the bar stands at 30 of 120 and the text reads
		// "30/120".
		progress.setProgress(user.getIntegral());
		intergralPro.setText(user.getIntegral() + "/" + user.getMaxintegral());
	}

	private void clearData() {
		photo.setImageResource(R.drawable.defaulthead);
		name.setText("未登录");
		intergral.setText(context.getResources().getStringArray(
				R.array.levelstrs)[0]);
		progress.setProgress(0);
		intergralPro.setText("0/100");
	}

	public void setData() {
		if (App.getCurrentUser() != null)
			initData();
		else
			clearData();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T getView(int resId) {
		return (T) view.findViewById(resId);
	}

	public void enableMenu(boolean bEnable) {
		// When enabled, the content takes touches across the full screen. When disabled, neither
		// the content nor the drawer responds to touch.
		if (bEnable) {
			this.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			this.slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
		} else {
			this.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			this.slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);
		}
	}

	private void initAdapter() {
		// The order here gives the positions that the item click switch relies on, so adding or
		// moving an entry needs a matching case change.
		List<MyListItem> list = new ArrayList<MyListItem>();
		list.add(new MyListItem(R.drawable.home, R.string.backmain, MyListItem.NOTPIC));
		list.add(new MyListItem(R.drawable.wangqi, R.string.wqkc, MyListItem.NOTPIC));
		list.add(new MyListItem(R.drawable.sousuo, R.string.search, MyListItem.NOTPIC));
		list.add(new MyListItem(R.drawable.jiangshi, R.string.lecture, MyListItem.NOTPIC));
		list.add(new MyListItem(R.drawable.haoyou, R.string.txl, MyListItem.NOTPIC));
		list.add(new MyListItem(R.drawable.setting, R.string.softset, MyListItem.NOTPIC));
		list.add(new MyListItem(R.drawable.xinxi, R.string.wywt, MyListItem.NOTPIC));
		adapter.setList(list);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				if (openFrg != null)
					openFrg.openMy(0);
				break;
			case 1:
				openActivity(WqkcActivity.class);
				break;
			case 2:
				openActivity(SearchActivity.class);
				break;
			case 3:
				openActivity(LectureActivity.class);
				break;
			case 4:
				if (App.getCurrentUser() != null) {
					openActivity(TxlActivity.class);
				} else
					Toast.makeText(context, "您还未登录", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				openActivity(SoftSetActivity.class);
				break;
			case 6:
				openActivity(WywtActivity.class);
				break;
			}
			// Runs for every position, so the drawer also closes after the not-logged-in toast or
			// when openFrg is null.
			showContent();
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_uinfo:
				// When logged out this opens LoginActivity and leaves the drawer open. When logged
				// in it calls openMy(3) and closes the drawer.
				if (App.getCurrentUser() == null) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else {
					if (openFrg != null)
						openFrg.openMy(3);
					showContent();
				}
				break;
			}
		}
	};

	private void openActivity(Class<?> target) {
		Intent intent = new Intent(context, target);
		context.startActivity(intent);
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}

	public void showContent() {
		slidingMenu.showContent();
	}

	/**
	 * Receives the index the menu passes: 0 from the home entry and 3 from the user header.
	 */
	public interface OpenFrg {
		void openMy(int which);
	}

	public void setOpenMy(OpenFrg openFrg) {
		this.openFrg = openFrg;
	}
}
