// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob.chat;

/**
 * A chat group the user is a member of.
 */
public class EMGroup {

	private String groupId;
	private String groupName;

	EMGroup(String groupId, String groupName) {
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
