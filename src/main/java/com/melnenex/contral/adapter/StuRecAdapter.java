/*
 * Binds StudyRecord items to item_studyrecord rows, showing the start time as a date, the course
 * title and the span watched from start to end. Rows and their HoldView are reused through the
 * view tag.
 */
package com.melnenex.contral.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnenex.act.R;
import com.melnenex.contral.base.MyBaseAdapter;
import com.melnenex.model.entity.StudyRecord;
import com.melnenex.util.DateUtil;

/**
 * 学习记录的adapter：日期、课程标题和观看时长
 */
public class StuRecAdapter extends MyBaseAdapter<StudyRecord> {

	public StuRecAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_studyrecord, null);
			hold = new HoldView(convertView);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		StudyRecord record = list.get(position);
		// Both timestamps must be set. The start in milliseconds is used twice: for the date text
		// and as the first bound of the span passed to getTimeDis with the end time.
		long start = record.getStarttime().getTime();
		hold.time.setText(DateUtil.getInstance().getDate(start));
		hold.tit.setText(record.getTitle());
		hold.stutime.setText(DateUtil.getInstance().getTimeDis(start, record.getEndtime().getTime()));
		return convertView;
	}

	private class HoldView {
		private TextView time, tit, stutime;

		public HoldView(View convertView) {
			time = (TextView) convertView.findViewById(R.id.item_sturecord_time);
			tit = (TextView) convertView.findViewById(R.id.item_sturecord_tit);
			stutime = (TextView) convertView.findViewById(R.id.item_sturecord_stutime);
		}
	}

}
