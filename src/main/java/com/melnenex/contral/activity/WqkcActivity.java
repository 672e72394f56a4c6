/*
 * Hosts three tabs (rec, all, bnz) over one content container. Each tab click highlights its label
 * through setColor and swaps in the matching fragment with a FragmentManager replace. The three
 * fragment instances are created once in init and reused, so switching back shows the same object
 * instead of a new one. The rec tab is selected at start. The back label finishes the activity and
 * the search icon opens SearchActivity.
 */
package com.melnenex.contral.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.contral.fragment.AllFragment;
import com.melnenex.contral.fragment.BnzFragment;
import com.melnenex.contral.fragment.RecFragment;

public class WqkcActivity extends BaseActivity {
	private TextView back;
	private ImageView search;
	private TextView recommend, all, bnz;
	/**
	 * Order matters: indexes 0, 1 and 2 are what setColor and the click handler pass.
	 */
	private TextView[] textViews;
	private RecFragment recFragment;
	private AllFragment allFragment;
	private BnzFragment bnzFragment;
	private FragmentTransaction ft;
	private FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wqkc);
		init();
	}

	private void init() {
		back = (TextView) findViewById(R.id.wqkc_back);
		search = (ImageView) findViewById(R.id.wqkc_search);
		recommend = (TextView) findViewById(R.id.wqkc_rec);
		all = (TextView) findViewById(R.id.wqkc_all);
		bnz = (TextView) findViewById(R.id.wqkc_bnz);
		// Must be built before the setColor(0) call below, which walks this array.
		textViews = new TextView[]{recommend, all, bnz};
		
		back.setOnClickListener(clickListener);
		search.setOnClickListener(clickListener);
		recommend.setOnClickListener(clickListener);
		all.setOnClickListener(clickListener);
		bnz.setOnClickListener(clickListener);
		
		recFragment = new RecFragment();
		allFragment = new AllFragment();
		bnzFragment = new BnzFragment();
		fm = getSupportFragmentManager();
		setFragment(recFragment);
		setColor(0);
	}

	private void setFragment(Fragment fragment) {
		// Each switch needs a new transaction, since a committed one can't be reused. The field
		// keeps only the latest.
		ft = fm.beginTransaction();
		ft.replace(R.id.wqkc_content, fragment);
		ft.commit();
	}
	
	private void setColor(int position){
		for (int i = 0; i < textViews.length; i++) {
			// Example: setColor(2) gives bnz white text on the theme background, and the other two
			// get theme-coloured text on white.
			if (position == i) {
				textViews[i].setTextColor(Color.WHITE);
				textViews[i].setBackgroundColor(getResources().getColor(R.color.theme_color));
			} else {
				textViews[i].setTextColor(getResources().getColor(R.color.theme_color));
				textViews[i].setBackgroundColor(Color.WHITE);
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wqkc_back:
				finish();
				break;
			case R.id.wqkc_search:
				openActivity(SearchActivity.class);
				break;
			case R.id.wqkc_rec:
				setColor(0);
				setFragment(recFragment);
				break;
			case R.id.wqkc_all:
				setColor(1);
				setFragment(allFragment);
				break;
			case R.id.wqkc_bnz:
				setColor(2);
				setFragment(bnzFragment);
				// Only this tab also calls popToggle on its fragment, on every click, even when
				// the tab is already selected.
				bnzFragment.popToggle();
				break;
			default:
				break;
			}
		}
	};
}
