// Stands in for the chat service (http://chat.example/chat/...).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Sessions of the API's users, messages and contact events waiting for their recipient,
 * invitations, groups and message files.
 */
class Chat {

	private final Api api;
	/** Live token to userkey. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** Tokens ended by a newer login of the same user. */
	private final Set<String> ended = new HashSet<String>();
	/** userkey to the raw message JSON texts waiting for it. */
	private final Map<String, List<String>> messages = new HashMap<String, List<String>>();
	private final Map<String, JSONArray> events = new HashMap<String, JSONArray>();
	/** userkey to the users whose invitation it has not answered. */
	private final Map<String, Set<String>> invites = new HashMap<String, Set<String>>();
	private final List<byte[]> files = new ArrayList<byte[]>();

	Chat(Api api) {
		this.api = api;
	}

	/** Answers the request for path (/chat/...) as JSON text, or null when there is no such path. */
	String call(String path, Map<String, String> p, byte[] body) {
		if ("/chat/login".equals(path)) {
			String user = p.get("user");
			JSONObject u = user == null ? null : api.user(user);
			if (u == null || u.getString("password") == null || !u.getString("password").equals(p.get("password")))
				return "{\"code\":1,\"message\":\"用户名或密码错误\"}";
			for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(sessions.entrySet()))
				if (e.getValue().equals(user)) {
					sessions.remove(e.getKey());
					ended.add(e.getKey());
				}
			String token = UUID.randomUUID().toString().replace("-", "");
			sessions.put(token, user);
			return "{\"code\":0,\"token\":\"" + token + "\"}";
		}
		if ("/chat/file".equals(path)) {
			files.add(body);
			return "{\"code\":0,\"url\":\"http://chat.example/chat/file/" + (files.size() - 1) + "\"}";
		}
		String token = p.get("token");
		if (ended.contains(token))
			return "{\"code\":-1014}";
		String me = token == null ? null : sessions.get(token);
		if (me == null)
			return "{\"code\":1,\"message\":\"未登录\"}";
		String ok = "{\"code\":0}";
		if ("/chat/logout".equals(path)) {
			sessions.remove(token);
			return ok;
		}
		if ("/chat/send".equals(path)) {
			String to = p.get("to"), msg = p.get("msg");
			if (to == null)
				return "{\"code\":1,\"message\":\"消息格式错误\"}";
			if ("true".equals(p.get("group"))) {
				List<String> members = api.members(to);
				if (members == null || !members.contains(me))
					return "{\"code\":1,\"message\":\"不在该群组中\"}";
				for (String m : members)
					if (!m.equals(me))
						list(messages, m).add(msg);
			} else {
				if (api.user(to) == null)
					return "{\"code\":1,\"message\":\"用户不存在\"}";
				list(messages, to).add(msg);
			}
			return ok;
		}
		if ("/chat/poll".equals(path)) {
			List<String> msgs = list(messages, me);
			JSONArray evs = events.containsKey(me) ? events.remove(me) : new JSONArray();
			String answer = "{\"code\":0,\"messages\":[" + String.join(",", msgs) + "],\"events\":"
					+ evs.toJSONString() + "}";
			msgs.clear();
			return answer;
		}
		if ("/chat/invite".equals(path)) {
			String to = p.get("to");
			if (to == null || api.user(to) == null)
				return "{\"code\":1,\"message\":\"用户不存在\"}";
			if (!invites.containsKey(to))
				invites.put(to, new HashSet<String>());
			invites.get(to).add(me);
			event(to, "invite", me, p.get("reason"));
			return ok;
		}
		if ("/chat/accept".equals(path) || "/chat/refuse".equals(path)) {
			String from = p.get("from");
			if (from == null || !invites.containsKey(me) || !invites.get(me).remove(from))
				return "{\"code\":1,\"message\":\"没有该邀请\"}";
			boolean accept = "/chat/accept".equals(path);
			if (accept)
				api.addFriends(me, from);
			event(from, accept ? "accept" : "refuse", me, "");
			return ok;
		}
		if ("/chat/groups".equals(path)) {
			JSONArray groups = new JSONArray();
			for (JSONObject g : api.groupsOf(me)) {
				JSONObject o = new JSONObject(true);
				o.put("id", g.getString("groupkey"));
				groups.add(o);
			}
			return "{\"code\":0,\"groups\":" + groups.toJSONString() + "}";
		}
		return null;
	}

	/** The bytes posted to /chat/file as file n, or null. */
	byte[] file(String n) {
		try {
			return files.get(Integer.parseInt(n));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void event(String to, String type, String from, String reason) {
		JSONObject e = new JSONObject(true);
		e.put("type", type);
		e.put("from", from);
		e.put("reason", reason == null ? "" : reason);
		if (!events.containsKey(to))
			events.put(to, new JSONArray());
		events.get(to).add(e);
	}

	private static List<String> list(Map<String, List<String>> m, String key) {
		if (!m.containsKey(key))
			m.put(key, new ArrayList<String>());
		return m.get(key);
	}
}
