// Stand-in for the feedback SDK's Reply (com.umeng.fb.model).
package com.umeng.fb.model;

/**
 * One message of a feedback conversation; this class alone is a user's reply.
 */
public class Reply {
	public final String content;
	/** A user reply the feedback service has taken. */
	boolean sent;

	Reply(String content) {
		this.content = content;
	}
}
