// Stand-in for the feedback SDK's DevReply (com.umeng.fb.model).
package com.umeng.fb.model;

/**
 * A developer's answer in a feedback conversation.
 */
public class DevReply extends Reply {

	DevReply(String content) {
		super(content);
		sent = true;
	}
}
