// Stand-in for the xUtils library's HttpException (com.lidroid.xutils.exception).
package com.lidroid.xutils.exception;

/**
 * A failed request: an error status or an I/O failure (the cause).
 */
public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
