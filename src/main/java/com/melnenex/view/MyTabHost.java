/*
 * A tab bar: setData adds the given TextViews as equal-width titles in the inflated title row and
 * shows the first fragment. Each title tap, or a direct setCurrent call, first calls the optional
 * OnTitClick listener and then replaces the content container with the fragment at the same index.
 * A tap on the title at index 1 while App has no current user shows a not-logged-in toast and does
 * not switch.
 */
package com.melnenex.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnenex.act.R;
import com.melnenex.config.App;

import java.util.List;

public class MyTabHost extends LinearLayout {

	private Context context;
	private List<Fragment> list;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	private LinearLayout titLayout;
	private OnTitClick click;
	
	public MyTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public MyTabHost(Context context){
		super(context);
		init(context);
	}
	
	private void init(Context context){
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.mytabhost, this);
		titLayout=(LinearLayout)findViewById(R.id.mytabhost_titlayout);
	}
	
	/**
	 * Title i switches to fs.get(i), so every title index needs a fragment; fm must be usable for
	 * transactions at this point.
	 */
	public void setData(FragmentManager fm,List<Fragment> fs,List<TextView> ts){
		this.fm=fm;
		list=fs;
		// One params object for all titles; weight 1 splits the row width evenly among them.
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lp.weight=1;
		lp.gravity=Gravity.CENTER_VERTICAL;
		for(int i=0;i<ts.size();i++){
			TextView tv=ts.get(i);
			
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setLayoutParams(lp);
			// This CENTER overrides the CENTER_HORIZONTAL set just above.
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(new MTHClickListener(i));
			titLayout.addView(tv);
		}
		setCurrent(0);
	}
	
	/**
	 * 重新设置Fragment内容
	 * @param i
	 */
	public void setCurrent(int i){
		// The listener hears every switch, including the initial index 0 from setData, before the
		// fragment is replaced.
		if(click!=null)
			click.onClick(i);
			transaction=fm.beginTransaction();
			transaction.replace(R.id.mytabhost_content, list.get(i));
			// Allowing state loss lets the switch happen even after the host has saved its state,
			// though that change is then not restored.
			transaction.commitAllowingStateLoss();
		}
	
	private class MTHClickListener implements OnClickListener{
		private int position;
		public MTHClickListener(int pos){
			position=pos;
		}
		@Override
		public void onClick(View v) {
			if(position==1&&App.getCurrentUser()==null)
				Toast.makeText(context, "您还未登录", Toast.LENGTH_SHORT).show();
			else
				setCurrent(position);
		}
	}
	
	public interface OnTitClick{
		
		public void onClick(int positon);
	}
	
	public void setOnTitClick(OnTitClick click){
		this.click=click;
	}
}
