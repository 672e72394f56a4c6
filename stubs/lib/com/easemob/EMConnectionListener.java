// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob;

/**
 * Chat connection state; runs on the SDK's background thread. -1014 means the account logged in
 * elsewhere.
 */
public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
