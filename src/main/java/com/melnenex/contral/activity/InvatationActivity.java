/*
 * Lists friend requests kept by InvataManage and lets the user accept or refuse one. A tap on a
 * pending request stores it in invatation and opens one shared dialog. The chosen button runs the
 * blocking EMChatManager call on a new thread, which reports back to handler on the main thread.
 * handler writes the new state into the request, saves it through manage and refreshes the list;
 * after an accept it also reloads the friend list into the local cache.
 */
package com.melnenex.contral.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.adapter.InvatationAdapter;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.db.InvataManage;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.UserDao;
import com.melnenex.model.entity.Invatation;
import com.melnenex.model.entity.User;
import com.melnenex.util.FileUtil;
import com.melnenex.util.PreferenceUtil;
import com.melnenex.view.TopBarView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 好友验证请求列表
 */
public class InvatationActivity extends BaseActivity {

	private TopBarView top;
	
	private ListView listView;
	
	private InvatationAdapter adapter;
	
	private InvataManage manage;
	
	/**
	 * 当前点击的请求
	 */
	private Invatation invatation;
	
	/**
	 * 提示是否同意添加好友
	 */
	private AlertDialog.Builder builder;
	
	private AlertDialog dialog;
	
	/**
	 * The dialog holds no request of its own; the one it answers is whatever the last tap stored
	 * in invatation.
	 */
	private DialogInterface.OnClickListener dialogListener=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE://拒绝
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							EMChatManager.getInstance().refuseInvitation(invatation.getUserkey());
							handler.sendEmptyMessage(1);
						} catch (EaseMobException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);
						}
					}
				}).start();
				break;

			case DialogInterface.BUTTON_POSITIVE://同意
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							EMChatManager.getInstance().acceptInvitation(invatation.getUserkey());
							handler.sendEmptyMessage(0);
						} catch (EaseMobException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);
						}
					}
				}).start();
				break;
			}
		}
	};
	
	/**
	 * Codes posted by the worker threads: 0 accepted, 1 refused, 2 failed.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://同意
				//获取好友列表
				getFriends();
				invatation.setRight("已同意");
				break;
				
			case 1://拒绝
				invatation.setRight("已拒绝");
				break;

			case 2://失败, the request stays as it was
				showShortToast("操作失败，请重试");
				return;
			}
			// Reached only for codes 0 and 1, because case 2 returns first; the changed right text
			// is written back to the store.
			manage.update(invatation);
			adapter.refresh();
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			invatation=adapter.getItem(position);
			if(invatation!=null){
				// Only requests whose right text is still "请求加您为好友" open the dialog, so a request
				// already marked "已同意" or "已拒绝" cannot be answered twice.
				if(invatation.getRight()!=null&&invatation.getRight().equals("请求加您为好友")){
					dialog.show();
				}
			}
		}
	};
	
	private AdapterView.OnItemLongClickListener longClickListener=new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// A long press deletes the request from the store by its userkey, with no
			// confirmation.
			manage.delete(adapter.getItem(position).getUserkey());
			adapter.refresh();
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invatation);
		// Opening this screen is what clears the "newf" preference flag.
		PreferenceUtil.getInstance().setBoolean("newf", false);
		init();
	}
	
	private void init(){
		top=(TopBarView) findViewById(R.id.invatation_top);
		listView=(ListView) findViewById(R.id.invatation_listview);
		adapter=new InvatationAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(longClickListener);
		top.setTit(R.string.newfriend);
		createDialog();
		manage=new InvataManage(this);
	}
	
	private void createDialog(){
		builder=new AlertDialog.Builder(this);
		builder.setTitle("同意添加");
		builder.setPositiveButton("同意", dialogListener);
		builder.setNegativeButton("拒绝", dialogListener);
		dialog=builder.create();
	}
	
	private void getFriends(){
		UserDao.getInstance().getFriends(new OnBaseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<User> data=new JsonData<User>(response,User.class);
				if(data.val()){
					List<User> list=data.getList();
					// Cached under the current user's key plus "friends", so each account on the
					// device keeps its own friend list.
					FileUtil.save(list, App.getCurrentUser().getUserkey()+"friends", InvatationActivity.this);
				}
			}
		});
	}
}
