// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	/** Gets the invitations and answers the poll receives. */
	volatile EMContactListener listener;

	private EMContactManager() {
	}

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
	}

	/**
	 * Invites a user to be a friend; blocks, so call it off the UI thread.
	 */
	public void addContact(String toAddUsername, String reason) throws EaseMobException {
		EMChatManager.post("invite", "token", EMChatManager.getInstance().token, "to", toAddUsername, "reason", reason);
	}
}
