// Stands in for the chat SDK (a thin client of the stub server's chat service).
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * One chat message: sender, receiver (a user, or the group for a group chat), one body and string
 * attributes. It travels as the JSON object the chat service keeps.
 */
public class EMMessage {

	public enum Type {
		TXT, VOICE, IMAGE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;

	private Type type;
	private ChatType chatType = ChatType.Chat;
	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private MessageBody body;
	private Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	/**
	 * A new message from the logged-in user, stamped now.
	 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage(type, Direct.SEND);
		m.msgId = UUID.randomUUID().toString();
		m.from = EMChatManager.getInstance().currentUser;
		m.msgTime = System.currentTimeMillis();
		return m;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/**
	 * Sets the receiver: a userkey, or the group id for a group chat.
	 */
	public void setReceipt(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key, String defaultValue) {
		String v = attributes.get(key);
		return v == null ? defaultValue : v;
	}

	JSONObject toJson() throws JSONException {
		JSONObject j = new JSONObject();
		j.put("id", msgId).put("from", from).put("to", to).put("time", msgTime)
				.put("chatType", chatType == ChatType.GroupChat ? "groupchat" : "chat")
				.put("type", type.name().toLowerCase(Locale.ROOT));
		JSONObject attrs = new JSONObject();
		for (Map.Entry<String, String> e : attributes.entrySet()) {
			attrs.put(e.getKey(), e.getValue());
		}
		j.put("attrs", attrs);
		if (body instanceof TextMessageBody) {
			j.put("text", ((TextMessageBody) body).getMessage());
		} else if (body instanceof FileMessageBody) {
			j.put("url", ((FileMessageBody) body).remoteUrl);
		}
		if (body instanceof VoiceMessageBody) {
			j.put("length", ((VoiceMessageBody) body).getLength());
		}
		return j;
	}

	/**
	 * A received message from its JSON.
	 */
	static EMMessage fromJson(JSONObject j) {
		EMMessage m = new EMMessage(Type.valueOf(j.optString("type").toUpperCase(Locale.ROOT)), Direct.RECEIVE);
		m.msgId = j.optString("id");
		m.from = j.optString("from");
		m.to = j.optString("to");
		m.msgTime = j.optLong("time");
		m.chatType = "groupchat".equals(j.optString("chatType")) ? ChatType.GroupChat : ChatType.Chat;
		JSONObject attrs = j.optJSONObject("attrs");
		if (attrs != null) {
			Iterator<String> keys = attrs.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				m.attributes.put(k, attrs.optString(k));
			}
		}
		if (m.type == Type.TXT) {
			m.body = new TextMessageBody(j.optString("text"));
		} else if (m.type == Type.VOICE) {
			m.body = new VoiceMessageBody(j.optString("url"), j.optInt("length"));
		} else {
			m.body = new ImageMessageBody(j.optString("url"));
		}
		return m;
	}
}
