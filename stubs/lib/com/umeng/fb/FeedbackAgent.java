// Stand-in for the feedback SDK's FeedbackAgent (com.umeng.fb).
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

/**
 * Hands out the app's one feedback conversation, kept in memory for the process.
 */
public class FeedbackAgent {
	private static Conversation conversation;
	private Context context;

	public FeedbackAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public Conversation getDefaultConversation() {
		if (conversation == null)
			conversation = new Conversation(context);
		return conversation;
	}
}
