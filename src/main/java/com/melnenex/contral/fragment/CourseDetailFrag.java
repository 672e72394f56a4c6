/*
 * Shows a course's teacher, category and description. It reads the course object held by the
 * hosting course activity each time the fragment resumes. The view is inflated afresh on every
 * onCreateView and its text fields are injected. setCourseData then fills only the fields whose
 * values pass validation and leaves the others unchanged.
 */
package com.melnenex.contral.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melnenex.act.CourseActivity;
import com.melnenex.act.R;
import com.melnenex.contral.base.BaseFragment;
import com.melnenex.model.entity.Course;
import com.melnenex.util.ValidateUtil;

/**
 * 课程 - 详情
 * 
 */
public class CourseDetailFrag extends BaseFragment {
	@ViewInject(R.id.course_detail_txt)
	private TextView course_detail_txt;
	@ViewInject(R.id.teacher_txt)
	private TextView teacher_txt;
	@ViewInject(R.id.course_cate_txt)
	private TextView course_cate_txt;

	private CourseActivity courseActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_course_detail, container,
				false);
		ViewUtils.inject(this, v);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a CourseActivity; any other activity makes it throw
		// ClassCastException.
		courseActivity = (CourseActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reading the activity's course on every resume means a course set on the activity later
		// is shown the next time the fragment resumes.
		Course crs = courseActivity.course;
		if (ValidateUtil.isValid(crs)) {
			setCourseData(crs);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Each label gets its prefix, as in 讲师：, only when its value is valid.
	 */
	public void setCourseData(Course crs) {
		if (ValidateUtil.isValid(crs)) {
			if (ValidateUtil.isValid(crs.getAuthor())) {
				teacher_txt.setText("讲师：" + crs.getAuthor());
			}
			if (ValidateUtil.isValid(crs.getCatename())) {
				course_cate_txt.setText("分类：" + crs.getCatename());
			}
			if (ValidateUtil.isValid(crs.getDetail())) {
				course_detail_txt.setText(crs.getDetail());
			}
		}
	}
}
