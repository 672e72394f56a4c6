/*
 * Shows the members of one group, whose key comes in the launching Intent's "groupkey" extra. A
 * list cached on disk under groupkey+"bqm" is shown at once. GroupDao then fetches the current
 * members, which replace both the displayed list and the cache. Tapping a member opens
 * UserInfoActivity for that member.
 */
package com.melnenex.contral.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnenex.act.R;
import com.melnenex.contral.adapter.GroupUserAdapter;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.GroupDao;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.entity.User;
import com.melnenex.util.FileUtil;
import com.melnenex.view.TopBarView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class GroupUserActivity extends BaseActivity {

	private TopBarView top;
	
	private ListView listView;
	
	private GroupUserAdapter adapter;
	
	private String groupkey;
	
	private List<User> list;
	
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle=new Bundle();
			// The member's userkey, not the User object, is passed under the "user" key.
			bundle.putSerializable("user", adapter.getItem(position).getUserkey());
			openActivity(UserInfoActivity.class, bundle);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupuser);
		init();
	}
	
	private void init(){
		top=(TopBarView) findViewById(R.id.groupuser_top);
		listView=(ListView) findViewById(R.id.groupuser_listview);
		adapter=new GroupUserAdapter(this);
		listView.setAdapter(adapter);
		// getExtras() is used without a check, so the activity must be started with extras holding
		// "groupkey".
		groupkey=this.getIntent().getExtras().getString("groupkey");
		listView.setOnItemClickListener(itemClickListener);
		list=(List<User>) FileUtil.get(groupkey+"bqm", this);
		if(list!=null){
			adapter.setList(list);
		}
		top.setTit("帮亲们");
		getGroupUsers();
	}
	
	private void getGroupUsers(){
		GroupDao.getInstance().getGroupUsers(groupkey, new OnBaseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<User> data=new JsonData<User>(response,User.class);
				if(data.val()){
					list=data.getList();
					adapter.setList(list);
					// Only a response that passes data.val() overwrites the cache; otherwise the
					// cached list stays on screen.
					FileUtil.save(list, groupkey+"bqm", GroupUserActivity.this);
				}
			}
		});
	}
}
