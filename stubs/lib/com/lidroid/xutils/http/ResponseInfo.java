// Stand-in for the xUtils library's ResponseInfo (com.lidroid.xutils.http).
package com.lidroid.xutils.http;

/**
 * The result of a finished request; for a download, the file.
 */
public class ResponseInfo<T> {
	/**
	 * Keeps only the result; the xUtils class also carries the response status and headers.
	 */
	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
