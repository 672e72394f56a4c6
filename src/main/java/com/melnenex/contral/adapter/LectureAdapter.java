/*
 * Shows lecturers, users with a rounded avatar (or a default head), a name and a position line. It
 * uses the list held by the base adapter and recycles rows through a view holder.
 */
package com.melnenex.contral.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.contral.base.MyBaseAdapter;
import com.melnenex.model.entity.User;
import com.melnenex.util.ImageUtil;

/**
 * 导师列表的adapter
 *
 */
public class LectureAdapter extends MyBaseAdapter<User> {

	public LectureAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold = null;
		// Views are looked up once per inflated row; recycled rows fetch the holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lecture, null);
			hold = new HoldView(convertView);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		// A missing head icon falls back to the default image, which also clears any avatar left
		// on a recycled row.
		if (list.get(position).getHeadicon() != null) {
			ImageUtil.getInstance().Round(hold.photo, list.get(position).getHeadicon(), 4);
		} else {
			hold.photo.setImageResource(R.drawable.defaulthead);
		}
		hold.name.setText(list.get(position).getUname());
		// The position text fills the second line under the name.
		hold.post.setText(list.get(position).getPosition());
		return convertView;
	}

	private class HoldView {
		private ImageView photo;
		private TextView name, post;

		public HoldView(View convertView) {
			photo = (ImageView) convertView.findViewById(R.id.item_lecture_photo);
			name = (TextView) convertView.findViewById(R.id.item_lecture_name);
			post = (TextView) convertView.findViewById(R.id.item_lecture_post);
		}

	}

}
