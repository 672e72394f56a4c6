// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob;

/**
 * Outcome of an asynchronous chat call; runs on the SDK's background thread.
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
