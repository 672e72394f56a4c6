/*
 * Turns each string into a row title. Only the first row also shows the signed-in user's rounded
 * avatar, or a default head when no user or icon is available.
 */
package com.melnenex.contral.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.base.MyBaseAdapter;
import com.melnenex.util.ImageUtil;

public class MyAccountAdapter extends MyBaseAdapter<String> {

	public MyAccountAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so rows other than the first keep the layout's own image.
		convertView = inflater.inflate(R.layout.item_list_myaccount, null);
		TextView tit = (TextView) convertView.findViewById(R.id.item_myaccount_tit);
		ImageView img = (ImageView) convertView.findViewById(R.id.item_myaccount_photo);
		tit.setText(list.get(position));
		if (position == 0) {
			// Both the user and the icon are checked, so a signed-out state still shows the
			// default head.
			if (App.getCurrentUser() != null && App.getCurrentUser().getHeadicon() != null) {
				ImageUtil.getInstance().Round(img, App.getCurrentUser().getHeadicon(), 2);
			} else {
				img.setImageResource(R.drawable.defaulthead);
			}
		}
		return convertView;
	}

}
