/*
 * Sends text, voice and image chat messages through the EaseMob chat SDK and records one-to-one
 * chats in a local talk table. init must be called on the singleton before any send, because the
 * sends use the UserManage and TalkManage it creates. Each send builds a message of the matching
 * type, marks it as group or single chat, attaches the current user's avatar and name, adds it to
 * the given conversation and sends it with one shared callback. For single chats it then writes a
 * Talk row keyed by the recipient id, with a preview text and the current time in milliseconds.
 */
package com.melnenex.util;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.melnenex.config.App;
import com.melnenex.db.TalkManage;
import com.melnenex.db.UserManage;
import com.melnenex.model.entity.Talk;
import com.melnenex.model.entity.User;

import java.io.File;

public class ChatUtil {

	private TalkManage tManage;
	private UserManage userManage;
	/**
	 * Shared by every send; all three of its callbacks are empty, so errors and progress are not
	 * reported anywhere.
	 */
	private EECallBack callBack = new EECallBack();
	
	/**
	 * The JVM initializes this holder only on the first getInstance call, so the instance is
	 * created lazily and once.
	 */
	private static class ChatUtilHolder{
		private static final ChatUtil chatUtil = new ChatUtil();
	}
	
	private ChatUtil(){}
	
	public static ChatUtil getInstance(){
		return ChatUtilHolder.chatUtil;
	}
	
	private class EECallBack implements EMCallBack{

		@Override
		public void onError(int code, String message) {
		}

		@Override
		public void onProgress(int progress, String status) {
		}

		@Override
		public void onSuccess() {
		}
	}
	
	public void init(Context context){
		this.tManage = new TalkManage(context);
		userManage = new UserManage(context);
	}
	
	/**
	 * 发送文本
	 * @param to 对方的Id，单聊时也用于数据库的对话表
	 * @param emc
	 * @param content 发送的文本
	 * @param isGroup 是否为群聊
	 */
	public void sendText(String to,EMConversation emc,String content,boolean isGroup){
		
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		if(isGroup){
			message.setChatType(EMMessage.ChatType.GroupChat);
		}else{
			message.setChatType(EMMessage.ChatType.Chat);
		}
		TextMessageBody txtBody = new TextMessageBody(content);
		message.addBody(txtBody);
		// The sender's avatar and name go with every message as attributes. App.getCurrentUser must
		// return a user here.
		message.setAttribute("ava", App.getCurrentUser().getHeadicon());
		message.setAttribute("uname",App.getCurrentUser().getUname());
		// The recipient id, a user id for single chat or a group id for group chat.
		message.setReceipt(to);
		// Added to the caller's conversation before the send is started.
		emc.addMessage(message);
		EMChatManager.getInstance().sendMessage(message,callBack);
		
		if(!isGroup){
			// A stored user must exist for this id, since the next line reads its name and avatar
			// without a null check.
			User user = userManage.get(to);
			// Talk gets the typed text as preview and the send time as a millisecond string.
			Talk t = new Talk(to, user.getUname(), user.getHeadicon(), content,String.valueOf(System.currentTimeMillis()));
			tManage.insertOrUpdate(t);
		}
		
	}
	
	/**
	 * 发送语音
	 * @param to
	 * @param path
	 * @param len
	 * @param emc
	 * @param isGroup
	 */
	public void sendVoice(String to,String path,int len,EMConversation emc,boolean isGroup){
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
		if(isGroup){
			message.setChatType(EMMessage.ChatType.GroupChat);
		}else{
			message.setChatType(EMMessage.ChatType.Chat);
		}
		// len is passed on as the voice length; the file at path is not checked here.
		VoiceMessageBody vBody = new VoiceMessageBody(new File(path),len);
		message.addBody(vBody);
		message.setAttribute("ava", App.getCurrentUser().getHeadicon());
		message.setAttribute("uname",App.getCurrentUser().getUname());
		message.setReceipt(to);
		emc.addMessage(message);
		EMChatManager.getInstance().sendMessage(message,callBack);
		
		if(!isGroup){
			User user = userManage.get(to);
			// Voice messages store a fixed voice label as preview instead of any content.
			Talk t = new Talk(to, user.getUname(), user.getHeadicon(), "语音",String.valueOf(System.currentTimeMillis()));
			tManage.insertOrUpdate(t);
		}
		
	}
	/**
	 * 发送图片
	 * @param to
	 * @param path
	 * @param emc
	 * @param isGroup
	 */
	public void sendImg(String to,String path,EMConversation emc,boolean isGroup){
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		if(isGroup){
			message.setChatType(EMMessage.ChatType.GroupChat);
		}else{
			message.setChatType(EMMessage.ChatType.Chat);
		}
		ImageMessageBody imgBody = new ImageMessageBody(new File(path));
		message.addBody(imgBody);
		message.setAttribute("ava", App.getCurrentUser().getHeadicon());
		message.setAttribute("uname",App.getCurrentUser().getUname());
		message.setReceipt(to);
		emc.addMessage(message);
		EMChatManager.getInstance().sendMessage(message,callBack);
		
		if(!isGroup){
			User user = userManage.get(to);
			// Image messages likewise store a fixed image label as preview.
			Talk t = new Talk(to, user.getUname(), user.getHeadicon(), "图片",String.valueOf(System.currentTimeMillis()));
			tManage.insertOrUpdate(t);
		}
		
	}
}
