/*
 * Shows a teacher's profile in the course screen: name, details, position, course count and cover
 * picture. The view is inflated and its fields are injected once. The caller then passes a teacher
 * key to getTea, which fetches the profile and writes it into the injected views. After one fetch
 * succeeds, hasset stops any further requests.
 */
package com.melnenex.contral.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melnenex.act.R;
import com.melnenex.contral.base.BaseFragment;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.TeacherDao;
import com.melnenex.model.entity.User;
import com.melnenex.util.ImageUtil;
import com.melnenex.util.ValidateUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 课程-作者介绍
 * 
 */
public class CourseAuthorFrag extends BaseFragment {
	private View rootView;
	/**
	 * Set only after a successful fill, so a failed or invalid response lets a later getTea call
	 * try again.
	 */
	private boolean hasset = false;

	@ViewInject(R.id.tea_author_detail)
	private TextView tea_author_detail;
	@ViewInject(R.id.tea_name)
	private TextView tea_name;
	@ViewInject(R.id.tea_course_num)
	private TextView tea_course_num;
	@ViewInject(R.id.tea_coverpage)
	private ImageView tea_coverpage;

	@ViewInject(R.id.tea_position)
	private TextView tea_position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_course_author,
					container, false);
			ViewUtils.inject(this, rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	/** 获取讲师 */
	public void getTea(String teakey) {
		// getTea writes into the injected views, so it has to run after onCreateView has injected
		// them.
		if (!hasset) {
			TeacherDao.getInstance().getTeacherDetail(teakey,
					new OnBaseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							JsonData<User> jd = new JsonData<User>(response,
									User.class);
							if (jd.val()) {
								User u = jd.getBean();
								tea_name.setText(u.getUname());
								tea_author_detail.setText(u.getDetails());
								tea_position.setText(u.getPosition());
								// When ValidateUtil rejects the course count, the label shows a
								// count of 0 instead.
								if (ValidateUtil.isValid(u.getCoursenum())) {
									tea_course_num.setText("课程数量："
											+ u.getCoursenum());
								} else {
									tea_course_num.setText("课程数量：0");
								}
								ImageUtil.getInstance().display(tea_coverpage,
										u.getCoverpage());
								hasset = true;
							}
						}
					});
		}
	}
}
