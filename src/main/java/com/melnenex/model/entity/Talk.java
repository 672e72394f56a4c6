/*
 * Bean for one single-chat conversation: the other user's key, name and head image, the last
 * content, its time as a millisecond string and the unread count.
 */
package com.melnenex.model.entity;

import com.easemob.chat.EMMessage;

/**
 * 单聊会话：对方、最后一条内容、时间和未读数
 */
public class Talk {
	/** 对方的userkey */
	private String userkey;
	private String uname;
	private String uhead;
	private String content;
	/** 毫秒数的字符串 */
	private String time;
	/** 未读消息数 */
	private int newmsgcount;

	public Talk() {
	}

	public Talk(String userkey, String uname, String uhead, String content, String time) {
		this.userkey = userkey;
		this.uname = uname;
		this.uhead = uhead;
		this.content = content;
		this.time = time;
	}

	/**
	 * 由收到的消息生成，对方的名字和头像取消息的uname、ava属性
	 */
	public Talk(EMMessage message, String content, String time) {
		// The sender becomes userkey. A message without a uname attribute gives an empty name, and
		// one without ava gives a null head.
		this(message.getFrom(), message.getStringAttribute("uname", ""),
				message.getStringAttribute("ava", null), content, time);
	}

	public String getUserkey() {
		return userkey;
	}

	public void setUserkey(String userkey) {
		this.userkey = userkey;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUhead() {
		return uhead;
	}

	public void setUhead(String uhead) {
		this.uhead = uhead;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getNewmsgcount() {
		return newmsgcount;
	}

	public void setNewmsgcount(int newmsgcount) {
		this.newmsgcount = newmsgcount;
	}
}
