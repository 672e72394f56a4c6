/*
 * Shows the conversation list as Talk rows held in MyBaseAdapter's list, each with a rounded
 * avatar, name, last content, formatted time and an unread badge. getMsgCount asks Easemob for the
 * unread count of each talk's conversation, writes it back into the Talk and adds it to a total.
 * refresh does that and then redraws, so the badges reflect the counts just fetched.
 */
package com.melnenex.contral.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.melnenex.act.R;
import com.melnenex.contral.base.MyBaseAdapter;
import com.melnenex.model.entity.Talk;
import com.melnenex.util.DateUtil;
import com.melnenex.util.ImageUtil;

public class ChatListAdapter extends MyBaseAdapter<Talk>{

	public ChatListAdapter(Context context) {
		super(context);
	}
	
	/**
	 * 获取所有会话的未读消息总数，并更新每个会话的未读数
	 */
	public int getMsgCount(){
		int count = 0;
		for(int i = 0;i<list.size();i++){
			EMConversation emc = EMChatManager.getInstance().getConversation(list.get(i).getUserkey());
			int cur = emc.getUnreadMsgCount();
			list.get(i).setNewmsgcount(cur);
			count += cur;
		}
		return count;
	}
	
	/**
	 * Returns true when the unread total is zero or less; counts of 2 and 0 give a total of 2, so
	 * it returns false.
	 */
	public boolean refresh(){
		int count = getMsgCount();
		notifyDataSetChanged();
		return count<=0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView = null;
		// Inflates and caches the view lookups only for a new row; recycled rows reuse the tagged
		// HoldView.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_chatlist, null);
			holdView = new HoldView(convertView);
			convertView.setTag(holdView);
		}else{
			holdView = (HoldView)convertView.getTag();
		}
		
		Talk talk = list.get(position);
		
		ImageUtil.getInstance().Round(holdView.photo, talk.getUhead(), 2);
		holdView.name.setText(talk.getUname());
		holdView.content.setText(talk.getContent());
		holdView.time.setText(DateUtil.getInstance().getTime(talk.getTime()));
		// The badge is hidden when the count is 0 and otherwise shows the count as text.
		if(talk.getNewmsgcount()==0){
			holdView.count.setVisibility(View.GONE);
		}else{
			holdView.count.setVisibility(View.VISIBLE);
			holdView.count.setText(String.valueOf(talk.getNewmsgcount()));
		}
		
		return convertView;
	}

	private class HoldView{
		private ImageView photo;
		private TextView name, content, time, count;
		
		public HoldView(View view){
			photo = (ImageView)view.findViewById(R.id.item_chatlist_headimg);
			
			name = (TextView)view.findViewById(R.id.item_chatlist_name);
			content = (TextView)view.findViewById(R.id.item_chatlist_content);

			time = (TextView)view.findViewById(R.id.item_chatlist_time);
			
			count = (TextView)view.findViewById(R.id.item_chatlist_count);
		}
	}
	
}
