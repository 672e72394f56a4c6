/*
 * Friend invitation held in memory. The other user's key, head image, name and reason are fixed at
 * construction, and only the status text in right can change later.
 */
package com.melnenex.model.entity;

/**
 * 好友邀请：对方、理由和状态说明（如"请求加您为好友"）
 */
public class Invatation {
	private String userkey;
	private String head;
	private String name;
	private String reason;
	/** 状态说明，存在aim列 */
	private String right;

	public Invatation(String userkey, String head, String name, String reason, String right) {
		this.userkey = userkey;
		this.head = head;
		this.name = name;
		this.reason = reason;
		this.right = right;
	}

	public String getUserkey() {
		return userkey;
	}

	public String getHead() {
		return head;
	}

	public String getName() {
		return name;
	}

	public String getReason() {
		return reason;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}
}
