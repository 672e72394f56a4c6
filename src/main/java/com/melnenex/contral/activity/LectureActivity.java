/*
 * Shows the teachers in a grid. A list cached on disk under "lectures" is shown first; TeacherDao
 * then fetches the current one, which replaces the list field, the cache and the adapter's data.
 * Tapping a teacher opens LectureDetailActivity with that teacher's userkey.
 */
package com.melnenex.contral.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melnenex.act.R;
import com.melnenex.contral.adapter.LectureAdapter;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.TeacherDao;
import com.melnenex.model.entity.User;
import com.melnenex.util.FileUtil;
import com.melnenex.view.TopBarView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class LectureActivity extends BaseActivity {

	private TopBarView top;
	
	private GridView gridView;
	
	private LectureAdapter adapter;
	
	private List<User> list;
	
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle=new Bundle();
			// The teacher is read from the list field rather than from the adapter. Both are
			// assigned together wherever list changes, so a grid position matches an index in
			// list.
			bundle.putSerializable("teacherkey", list.get(position).getUserkey());
			openActivity(LectureDetailActivity.class, bundle);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecture);
		init();
	}
	
	private void init(){
		top=(TopBarView) findViewById(R.id.lecture_top);
		gridView=(GridView) findViewById(R.id.lecture_gridview);
		top.setTit(R.string.lecture);
		adapter=new LectureAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
		list=(List<User>) FileUtil.get("lectures", this);
		if(list!=null){
			adapter.setList(list);
		}
		getTeachers();
	}
	
	private void getTeachers(){
		TeacherDao.getInstance().getTeachers(new OnBaseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<User> data=new JsonData<User>(response,User.class);
				if(data.val()){
					// Only a response passing data.val() replaces the cached and shown list;
					// otherwise the cached grid stays.
					list=data.getList();
					FileUtil.save(list, "lectures", LectureActivity.this);
					adapter.setList(list);
				}
			}
		});
	}
}
