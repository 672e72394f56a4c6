/*
 * Binds Course items to item_course rows, showing the cover image and the title. Rows and their
 * HoldView are reused through the view tag as the list scrolls.
 */
package com.melnenex.contral.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.contral.base.MyBaseAdapter;
import com.melnenex.model.entity.Course;
import com.melnenex.util.ImageUtil;

/**
 * 课程列表的adapter：封面和标题
 */
public class CourseAdapter extends MyBaseAdapter<Course> {

	public CourseAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold = null;
		// A row is inflated only when the list offers no recycled one; otherwise the tag set on
		// first creation supplies the cached child views.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_course, null);
			hold = new HoldView(convertView);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		Course course = list.get(position);
		ImageUtil.getInstance().display(hold.img, course.getCoverpage());
		hold.tit.setText(course.getTitle());
		return convertView;
	}

	private class HoldView {
		private ImageView img;
		private TextView tit;

		public HoldView(View convertView) {
			img = (ImageView) convertView.findViewById(R.id.item_course_img);
			tit = (TextView) convertView.findViewById(R.id.item_course_tit);
		}
	}

}
