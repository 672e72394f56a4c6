/*
 * Lists study records fetched from StudyRecordDao and opens CourseActivity for a record's course
 * when its row is tapped. init sets up the adapter before getRec starts the request, so the
 * asynchronous response always has an adapter to fill.
 */
package com.melnenex.contral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.melnenex.act.CourseActivity;
import com.melnenex.act.R;
import com.melnenex.contral.adapter.StuRecAdapter;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.StudyRecordDao;
import com.melnenex.model.entity.StudyRecord;
import com.melnenex.view.TopBarView;

import java.util.List;

import org.apache.http.Header;

public class StuRecordActivity extends BaseActivity {
	private TopBarView top;
	private ListView listView;
	private StuRecAdapter adapter;
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(StuRecordActivity.this,
					CourseActivity.class);
			// The course id is read from the adapter item at the tapped position, so it matches
			// whatever list the adapter last received.
			intent.putExtra("courseid", adapter.getItem(position).getCourseid());
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sturecord);
		init();
	}

	private void init() {
		top = (TopBarView) findViewById(R.id.sturecord_top);
		listView = (ListView) findViewById(R.id.sturecord_listview);

		adapter = new StuRecAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		top.setTit(R.string.sturecord);
		getRec();
	}

	private void getRec() {
		// Null is passed as the first argument. A response whose val() is false leaves the list as
		// it was.
		StudyRecordDao.getInstance().getRecordList(null, new OnBaseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<StudyRecord> data = new JsonData<StudyRecord>(
						response, StudyRecord.class);
				if (data.val()) {
					List<StudyRecord> list = data.getList();
					adapter.setList(list);
				}
			}
		});
	}
}
