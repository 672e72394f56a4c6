// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob.chat;

import java.util.List;

/**
 * Friend events from the chat service; runs on the SDK's poll thread. The service sends
 * invitations and their answers only, so added/deleted are never called.
 */
public interface EMContactListener {

	void onContactAdded(List<String> usernameList);

	void onContactDeleted(List<String> usernameList);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);
}
