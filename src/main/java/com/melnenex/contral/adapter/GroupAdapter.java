/*
 * Shows groups as list rows, each with a cover image, the group name and an unread-message badge.
 * The unread count is read from the Easemob chat conversation for the group's key. The constructor
 * builds one layout size for every cover: full screen width, and 0.5625 (9/16) of it as height.
 * For example, a 1080 px wide screen gives 1080 × 0.5625 = 607.5, which the cast truncates to 607
 * px.
 */
package com.melnenex.contral.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.melnenex.act.R;
import com.melnenex.contral.base.MyBaseAdapter;
import com.melnenex.model.entity.Group;
import com.melnenex.util.ImageUtil;

/**
 * 媒体会群组adapter
 */
public class GroupAdapter extends MyBaseAdapter<Group> {

	/**
	 * Shared by every row's image, so all covers get the same size.
	 */
	private LinearLayout.LayoutParams params;

	public GroupAdapter(Context context) {
		super(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics(); 
		int w_screen = dm.widthPixels;
		int h_screen = (int) (w_screen* 0.5625);
		params = new LinearLayout.LayoutParams(w_screen, h_screen);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call and convertView is never reused, so no state
		// carries over between rows.
		convertView = inflater.inflate(R.layout.item_list_group, null);
		ImageView img = (ImageView) convertView.findViewById(R.id.item_group_img);
		img.setLayoutParams(params);
		TextView gname = (TextView) convertView.findViewById(R.id.item_group_gname);
		TextView count = (TextView) convertView.findViewById(R.id.item_group_count);
		ImageUtil.getInstance().display(img, list.get(position).getCoverpage());
		gname.setText(list.get(position).getGname());
		// The conversation is looked up by the group's key, so the badge follows that chat's
		// unread messages.
		EMConversation con = EMChatManager.getInstance().getConversation(list.get(position).getGroupkey());
		int c = con.getUnreadMsgCount();
		// A zero count hides the badge, so no "0" is ever shown.
		if (c == 0) {
			count.setVisibility(View.GONE);
		} else {
			count.setVisibility(View.VISIBLE);
			count.setText(c + "");
		}
		return convertView;
	}

}
