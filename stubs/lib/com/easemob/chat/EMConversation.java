// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages with one user or in one group, oldest first, held in memory. Received messages
 * count as unread until reset.
 */
public class EMConversation {

	private final List<EMMessage> messages = Collections.synchronizedList(new ArrayList<EMMessage>());
	private volatile int unread;

	EMConversation() {
	}

	public void addMessage(EMMessage message) {
		messages.add(message);
		if (message.direct == EMMessage.Direct.RECEIVE) {
			unread++;
		}
	}

	public int getMsgCount() {
		return messages.size();
	}

	/**
	 * The message at this position, or null past the end.
	 */
	public EMMessage getMessage(int position) {
		synchronized (messages) {
			return position >= 0 && position < messages.size() ? messages.get(position) : null;
		}
	}

	/**
	 * All messages are in memory already, so there is nothing older to load.
	 */
	public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		return new ArrayList<EMMessage>();
	}

	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		return new ArrayList<EMMessage>();
	}

	public int getUnreadMsgCount() {
		return unread;
	}

	public void resetUnreadMsgCount() {
		unread = 0;
	}

	EMMessage find(String msgId) {
		synchronized (messages) {
			for (EMMessage m : messages) {
				if (m.getMsgId().equals(msgId)) {
					return m;
				}
			}
		}
		return null;
	}
}
