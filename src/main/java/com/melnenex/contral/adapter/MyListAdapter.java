/*
 * Builds menu rows from MyListItem entries: a left icon, an optional right icon and a title. The
 * title comes from a string resource id. Every call inflates a new row, so settings never leak
 * from one row to another.
 */
package com.melnenex.contral.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.contral.base.MyBaseAdapter;
import com.melnenex.model.entity.MyListItem;

/**
 * 列表的adapter
 */
public class MyListAdapter extends MyBaseAdapter<MyListItem> {

	public MyListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_list_my, null);
		ImageView left = (ImageView) convertView.findViewById(R.id.item_my_left);
		ImageView right = (ImageView) convertView.findViewById(R.id.item_my_right);
		TextView title = (TextView) convertView.findViewById(R.id.item_my_tit);

		// leftImgId is used as a drawable resource id.
		left.setImageResource(list.get(position).leftImgId);
		
		// NOTPIC marks a row without a right icon. That row hides the image and keeps the layout's
		// title color; rows with an icon get a black title.
		if(list.get(position).rightImgId == MyListItem.NOTPIC){
			right.setVisibility(View.GONE);
			
		}else{
			right.setImageResource(list.get(position).rightImgId);			
			title.setTextColor(Color.BLACK);
		}

		// titId is passed to setText(int), so it must be a string resource id.
		title.setText(list.get(position).titId);
		return convertView;
	}

}
