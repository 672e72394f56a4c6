// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob.exceptions;

/**
 * A chat call failed: the server's code and message, or -1 when it could not be reached.
 */
public class EaseMobException extends Exception {

	private int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
