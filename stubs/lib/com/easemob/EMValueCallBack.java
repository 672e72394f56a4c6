// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob;

/**
 * Outcome of an asynchronous chat call that yields a value; runs on the SDK's background thread.
 */
public interface EMValueCallBack<T> {

	void onSuccess(T value);

	void onError(int error, String errorMsg);
}
