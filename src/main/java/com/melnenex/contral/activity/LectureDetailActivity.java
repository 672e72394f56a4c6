/*
 * Shows one teacher's profile and course list for the "teacherkey" extra of the launching intent.
 * init binds the views, wires both listeners, then starts two independent TeacherDao requests. The
 * detail response fills the photo, name, position and intro, and the course response fills the
 * adapter and the course count. Tapping a course row opens CourseActivity for that course. Tapping
 * the intro toggles its height, and isExp keeps that state between taps.
 */
package com.melnenex.contral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnenex.act.CourseActivity;
import com.melnenex.act.R;
import com.melnenex.contral.adapter.CourseAdapter;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.TeacherDao;
import com.melnenex.model.entity.Course;
import com.melnenex.model.entity.User;
import com.melnenex.util.ImageUtil;
import com.melnenex.view.TopBarView;
import com.melnenex.widget.ExpandListView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class LectureDetailActivity extends BaseActivity {
	private TopBarView top;
	private ImageView photo;
	private TextView name, post, courseCount, intro;
	private ExpandListView listView;
	private String teacherkey;
	/**
	 * True while the intro shows all its lines; it starts false, so the first tap lifts the limit.
	 */
	private boolean isExp;
	private CourseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecturedetail);
		init();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(LectureDetailActivity.this,
					CourseActivity.class);
			// The tapped position goes straight to adapter.getItem, and that course's id is sent
			// as the "courseid" extra.
			intent.putExtra("courseid",
					adapter.getItem(position).getCourseid());
			startActivity(intent);

		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Switches between a three-line cap and Integer.MAX_VALUE lines, which in effect
			// removes the cap.
			if (isExp) {
				isExp = false;
				intro.setMaxLines(3);
			} else {
				isExp = true;
				intro.setMaxLines(Integer.MAX_VALUE);
			}

		}
	};

	private void init() {
		top = (TopBarView) findViewById(R.id.lecturedetail_top);
		photo = (ImageView) findViewById(R.id.lecturedetail_photo);
		name = (TextView) findViewById(R.id.lecturedetail_name);
		post = (TextView) findViewById(R.id.lecturedetail_post);
		courseCount = (TextView) findViewById(R.id.lecturedetail_coursecount);
		intro = (TextView) findViewById(R.id.lecturedetail_intro);
		listView = (ExpandListView) findViewById(R.id.lecturedetail_listview);
		intro.setOnClickListener(clickListener);
		top.setTit("教师详情");
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none and this call would then throw.
		teacherkey = getIntent().getExtras().getString("teacherkey");
		adapter = new CourseAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		// The two requests are not chained, so either may finish first, and each fills its part of
		// the screen on its own.
		getDetail();
		getTeacherCourses();
	}

	private void setData(User user) {
		ImageUtil.getInstance().Round(photo, user.getHeadicon(), 2);
		name.setText(user.getUname());
		post.setText(user.getPosition());
		intro.setText(user.getDetails());
	}

	private void getDetail() {
		TeacherDao.getInstance().getTeacherDetail(teacherkey,
				new OnBaseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<User> data = new JsonData<User>(response,
								User.class);
						// When val() is false the header views keep their layout defaults, and
						// nothing is retried.
						if (data.val()) {
							User user = data.getBean();
							setData(user);
						}
					};

				});
	}

	private void getTeacherCourses() {
		TeacherDao.getInstance().getTeacherCourses(teacherkey, null,
				new OnBaseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<Course> data = new JsonData<Course>(response,
								Course.class);
						if (data.val()) {
							List<Course> list = data.getList();
							// A list of four courses shows "课程数：4". The list from getList() must
							// be non-null here.
							courseCount.setText("课程数："+list.size());
							adapter.setList(list);
							// Once the list is filled, focus moves onto the photo rather than
							// staying on a list row.
							photo.setFocusable(true);
							photo.setFocusableInTouchMode(true);
							photo.requestFocus();
						}
					};
				});
	}
}
