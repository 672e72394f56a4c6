// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob.chat;

/**
 * A chat group the user is a member of.
 */
public class EMGroup {

	private String groupId;

	EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}
}
