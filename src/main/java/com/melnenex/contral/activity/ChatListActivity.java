/*
 * Lists the one-to-one talks stored by TalkManage. Tapping a row opens GroupChatActivity in
 * non-group mode with that talk's user name and key. The list is reloaded from the store on every
 * resume, so it is current after returning from a chat.
 */
package com.melnenex.contral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnenex.act.R;
import com.melnenex.contral.adapter.ChatListAdapter;
import com.melnenex.contral.base.BaseActivity;
import com.melnenex.db.TalkManage;
import com.melnenex.model.entity.Talk;
import com.melnenex.util.PreferenceUtil;
import com.melnenex.view.TopBarView;

/**
 * One-to-one talks, newest first; a click opens the chat with that user.
 */
public class ChatListActivity extends BaseActivity {
	private TopBarView top;
	private ListView listView;
	private ChatListAdapter adapter;
	private TalkManage manage;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes the list last passed to the adapter in onResume.
			Talk talk = adapter.getItem(position);
			Intent intent = new Intent(ChatListActivity.this,
					GroupChatActivity.class);
			intent.putExtra("isgroup", false);
			intent.putExtra("name", talk.getUname());
			intent.putExtra("key", talk.getUserkey());
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatlist);
		top = (TopBarView) findViewById(R.id.chatlist_top);
		listView = (ListView) findViewById(R.id.chatlist_listview);
		top.setTit(R.string.chatlist);
		manage = new TalkManage(this);
		adapter = new ChatListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 列表已查看，清除通讯录的新消息红点
		PreferenceUtil.getInstance().setBoolean("newm", false);
		// Reloading here, not just in onCreate, picks up talks changed while another screen was
		// open.
		adapter.setList(manage.getList());
		adapter.refresh();
	}
}
