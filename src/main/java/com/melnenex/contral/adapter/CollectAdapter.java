/*
 * Binds Collect items to item_collect rows using the view-holder pattern. A row is inflated only
 * when no recycled view is offered, and its HoldView is kept in the view tag so that later binds
 * skip the findViewById lookups.
 */
package com.melnenex.contral.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.contral.base.MyBaseAdapter;
import com.melnenex.model.entity.Collect;
import com.melnenex.util.DateUtil;
import com.melnenex.util.ImageUtil;

/**
 * 我的收藏的adapter：封面、标题和收藏日期
 */
public class CollectAdapter extends MyBaseAdapter<Collect> {

	public CollectAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_collect, null);
			hold = new HoldView(convertView);
			convertView.setTag(hold);
		} else {
			// Recycled views always carry a HoldView, because every inflated row is tagged with
			// one before it is returned.
			hold = (HoldView) convertView.getTag();
		}
		Collect collect = list.get(position);
		ImageUtil.getInstance().display(hold.page, collect.getCoverpage());
		hold.title.setText(collect.getTitle());
		// The collect time must be set, since its millisecond value is passed to DateUtil for
		// formatting.
		hold.time.setText(DateUtil.getInstance().getDate(collect.getTime().getTime()));
		return convertView;
	}

	private class HoldView {
		private ImageView page;
		private TextView title, time;

		public HoldView(View convertView) {
			page = (ImageView) convertView.findViewById(R.id.item_collect_page);
			title = (TextView) convertView.findViewById(R.id.item_collect_title);
			time = (TextView) convertView.findViewById(R.id.item_collect_time);
		}
	}

}
