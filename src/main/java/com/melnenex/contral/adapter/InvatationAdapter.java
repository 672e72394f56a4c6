/*
 * Shows stored invitations, each with a rounded avatar, name, reason and a right-hand text. The
 * list comes from the InvataManage store: the constructor fills the base list from it, and refresh
 * reloads it. The rows then redraw.
 */
package com.melnenex.contral.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.contral.base.MyBaseAdapter;
import com.melnenex.db.InvataManage;
import com.melnenex.model.entity.Invatation;
import com.melnenex.util.ImageUtil;

/**
 * 添加好友列表的adapter
 */
public class InvatationAdapter extends MyBaseAdapter<Invatation> {

	/**
	 * Storage helper kept so refresh can read the current invitations again.
	 */
	private InvataManage manage;

	public InvatationAdapter(Context context) {
		super(context);
		manage = new InvataManage(context);
		// Replaces the base class list directly, so the adapter has rows as soon as it is built.
		list = manage.getInvatations();
	}

	/**
	 * Call after invitations are added or changed: it reloads the whole list from storage and then
	 * notifies the list view to redraw.
	 */
	public void refresh() {
		list = manage.getInvatations();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold = null;
		// Holder pattern: the lookups run only when a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_invatation, null);
			hold = new HoldView(convertView);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		Invatation invatation = list.get(position);
		ImageUtil.getInstance().Round(hold.photo, invatation.getHead(), 2);
		hold.name.setText(invatation.getName());
		hold.content.setText(invatation.getReason());
		// Each row's text comes only from its own invitation record.
		hold.right.setText(invatation.getRight());
		return convertView;
	}

	private class HoldView {
		private ImageView photo;
		private TextView name, content, right;

		public HoldView(View convertView) {
			photo = (ImageView) convertView.findViewById(R.id.item_invatation_headimg);
			name = (TextView) convertView.findViewById(R.id.item_invatation_name);
			content = (TextView) convertView.findViewById(R.id.item_invatation_int);
			right = (TextView) convertView.findViewById(R.id.item_invatation_add);
		}

	}

}
