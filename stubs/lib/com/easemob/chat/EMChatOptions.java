// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob.chat;

/**
 * Chat settings, kept for the session in the one object EMChatManager hands out.
 */
public class EMChatOptions {

	private boolean useRoster;
	private boolean acceptInvitationAlways = true;
	private boolean notifyBySoundAndVibrate = true;

	EMChatOptions() {
	}

	public void setUseRoster(boolean useRoster) {
		this.useRoster = useRoster;
	}

	public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
		this.acceptInvitationAlways = acceptInvitationAlways;
	}

	public void setNotifyBySoundAndVibrate(boolean notifyBySoundAndVibrate) {
		this.notifyBySoundAndVibrate = notifyBySoundAndVibrate;
	}
}
