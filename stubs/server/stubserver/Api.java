// Stands in for the app's API server (http://203.0.113.10:8080/tmb/...).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Users, courses, categories, lecturers, banners, keywords, groups, favourites, study history and
 * upload tokens, kept in memory and seeded from seed.json.
 */
class Api {

	private static final int[] LEVELS = { 100, 200, 400, 800, 1200, 1600, 2000, 2500, 3000, 4000,
			6000, 10000, 20000 };

	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<Long, JSONObject> cates = new LinkedHashMap<Long, JSONObject>();
	private final JSONArray cateTree;
	/** Newest first (by courseid). */
	private final List<JSONObject> courses = new ArrayList<JSONObject>();
	private final Map<Long, JSONObject> courseById = new HashMap<Long, JSONObject>();
	private final JSONArray banners, keywords;
	private final Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	/** userkey to [{courseid, time}], newest first. */
	private final Map<String, List<JSONObject>> favors = new HashMap<String, List<JSONObject>>();
	/** userkey to study records, newest first. */
	private final Map<String, List<JSONObject>> history = new HashMap<String, List<JSONObject>>();
	/** Upload token to its deadline (seconds). */
	private final Map<String, Long> upTokens = new HashMap<String, Long>();

	Api(JSONObject seed) {
		for (Object o : seed.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			users.put(u.getString("userkey"), u);
		}
		cateTree = seed.getJSONArray("categories");
		addCates(cateTree, null, 0, "");
		for (Object o : seed.getJSONArray("courses")) {
			JSONObject c = (JSONObject) o;
			if (!c.containsKey("videourl"))
				c.put("videourl", seed.getString("videourl"));
			for (String f : new String[] { "isnew", "recommend" })
				if (!c.containsKey(f))
					c.put(f, 0);
			courses.add(0, c);
			courseById.put(c.getLong("courseid"), c);
		}
		banners = seed.getJSONArray("banners");
		keywords = seed.getJSONArray("keywords");
		for (Object o : seed.getJSONArray("groups")) {
			JSONObject g = (JSONObject) o;
			groups.put(g.getString("groupkey"), g);
		}
		for (Object o : seed.getJSONArray("friends"))
			addFriends(((JSONArray) o).getString(0), ((JSONArray) o).getString(1));
	}

	/** Fills parentid, catelevel and catepath in the seed's category tree. */
	private void addCates(JSONArray list, Long parent, int level, String path) {
		for (Object o : list) {
			JSONObject c = (JSONObject) o;
			c.put("parentid", parent);
			c.put("catelevel", level);
			c.put("catepath", path + c.getLong("cateid"));
			cates.put(c.getLong("cateid"), c);
			String childs = "level" + (level + 1);
			if (level < 2) {
				if (!c.containsKey(childs))
					c.put(childs, new JSONArray());
				addCates(c.getJSONArray(childs), c.getLong("cateid"), level + 1, c.getString("catepath") + "/");
			}
		}
	}

	/** Answers the request for path (after /tmb/), or null when there is no such endpoint. */
	JSONObject call(String path, Map<String, String> p) {
		try {
			return route(path, p);
		} catch (RuntimeException e) {
			return reply(1, "参数错误", null);
		}
	}

	private JSONObject route(String path, Map<String, String> p) {
		String userkey = p.get("userkey");
		JSONObject me = userkey == null ? null : users.get(userkey);
		if ("user/login".equals(path))
			return login(p);
		if ("user/hasReg".equals(path)) {
			if (find("uphone", p.get("uphone")) != null)
				return reply(0, "该手机号已注册", result(true));
			return reply(1, "该手机号未注册", result(false));
		}
		if ("user/reg".equals(path))
			return register(p);
		if ("user/get".equals(path)) {
			String key = p.containsKey("frdkey") ? p.get("frdkey") : userkey;
			JSONObject u = key == null ? null : users.get(key);
			if (u == null)
				return err("用户不存在");
			return ok(u == me ? self(u) : pub(u));
		}
		if ("user/set".equals(path)) {
			if (me == null)
				return err("用户不存在");
			if (!pwdOk(me, p.get("password")))
				return err("密码错误");
			for (String f : new String[] { "uname", "company", "position", "headicon", "details" })
				if (p.containsKey(f))
					me.put(f, p.get(f));
			return ok(self(me));
		}
		if ("user/resetPwd".equals(path) || "user/changePwd".equals(path)) {
			JSONObject u = find("uphone", p.get("uphone"));
			if (u == null)
				return err("该手机号未注册");
			boolean reset = "user/resetPwd".equals(path);
			String pwd = p.get(reset ? "password" : "newpassword");
			if (!reset && !pwdOk(u, p.get("password")))
				return err("原密码错误");
			if (empty(pwd))
				return err("密码不能为空");
			u.put("password", pwd);
			return ok(result(true));
		}
		if ("friend/get".equals(path)) {
			if (me == null)
				return err("用户不存在");
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (friends.containsKey(userkey))
				for (String k : friends.get(userkey))
					list.add(pub(users.get(k)));
			return ok(list);
		}
		if ("course/getList".equals(path)) {
			String type = p.get("type");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : courses)
				if ("2".equals(type) || "0".equals(type) && c.getIntValue("isnew") == 1
						|| "1".equals(type) && c.getIntValue("recommend") == 1)
					list.add(course(c, null));
			return page(list, "courseid", p);
		}
		if ("course/get".equals(path) || "course/getVideoUrl".equals(path)) {
			JSONObject c = courseById.get(Long.valueOf(p.get("courseid")));
			if (c == null)
				return err("课程不存在");
			return ok(course(c, userkey));
		}
		if ("course/getCorrelation".equals(path)) {
			JSONObject c = courseById.get(Long.valueOf(p.get("courseid")));
			if (c == null)
				return err("课程不存在");
			Object parent = cates.get(c.getLong("cateid")).get("parentid");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject o : courses)
				if (o != c && (c.getString("authorkey").equals(o.getString("authorkey"))
						|| parent != null && parent.equals(cates.get(o.getLong("cateid")).get("parentid"))))
					list.add(course(o, null));
			return page(list, "courseid", p);
		}
		if ("course/search".equals(path)) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			String word = p.get("keyword");
			Long cateid = p.containsKey("cateid") ? Long.valueOf(p.get("cateid")) : null;
			for (JSONObject c : courses) {
				JSONObject o = course(c, null);
				if (cateid != null ? inCate(c.getLong("cateid"), cateid) : !empty(word)
						&& (o.getString("title") + " " + o.getString("detail") + " " + o.getString("author")
								+ " " + o.getString("catename")).toLowerCase().contains(word.toLowerCase()))
					list.add(o);
			}
			return ok(list);
		}
		if ("course/getKeyWords".equals(path))
			return ok(keywords);
		if ("category/getAll".equals(path))
			return ok(cateTree);
		if ("category/getLevel".equals(path)) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : cates.values())
				if (p.get("catelevel").equals(c.getString("catelevel"))) {
					JSONObject o = c.clone();
					o.remove("level1");
					o.remove("level2");
					list.add(o);
				}
			return ok(list);
		}
		if ("teacher/getList".equals(path)) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject u : users.values())
				if (u.getIntValue("utype") == 1)
					list.add(pub(u));
			return ok(list);
		}
		if ("teacher/get".equals(path) || "teacher/getCourse".equals(path)) {
			String key = p.get("teakey");
			JSONObject t = key == null ? null : users.get(key);
			if (t == null || t.getIntValue("utype") != 1)
				return err("讲师不存在");
			if ("teacher/get".equals(path))
				return ok(pub(t));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : courses)
				if (key.equals(c.getString("authorkey")))
					list.add(course(c, null));
			return page(list, "courseid", p);
		}
		if ("banner/get".equals(path)) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object o : banners)
				if (((JSONObject) o).getString("pos").equals(p.containsKey("pos") ? p.get("pos") : "0"))
					list.add((JSONObject) o);
			return ok(list);
		}
		if ("group/getInfo".equals(path) || "group/getUser".equals(path)) {
			JSONObject g = p.get("groupkey") == null ? null : groups.get(p.get("groupkey"));
			if (g == null)
				return err("群组不存在");
			if ("group/getInfo".equals(path))
				return ok(group(g));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object k : g.getJSONArray("members"))
				list.add(pub(users.get(k)));
			return ok(list);
		}
		if ("group/getFavor".equals(path)) {
			if (me == null)
				return err("用户不存在");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (String k : String.valueOf(p.get("groupkeys")).split(",")) {
				JSONObject g = groups.get(k.trim());
				if (g != null && g.getJSONArray("members").contains(userkey))
					list.add(group(g));
			}
			return ok(list);
		}
		if ("learn/setFavor".equals(path) || "learn/setHistory".equals(path)) {
			JSONObject c = p.get("courseid") == null ? null : courseById.get(Long.valueOf(p.get("courseid")));
			if (me == null || c == null)
				return err(me == null ? "用户不存在" : "课程不存在");
			boolean favor = "learn/setFavor".equals(path);
			List<JSONObject> list = list(favor ? favors : history, userkey);
			for (int i = 0; i < list.size(); i++)
				if (list.get(i).getLongValue("courseid") == c.getLongValue("courseid"))
					list.remove(i--);
			JSONObject rec = new JSONObject(true);
			rec.put("courseid", c.getLong("courseid"));
			rec.put("time", System.currentTimeMillis());
			if (!favor) {
				rec.putAll(p);
				rec.put("courseid", c.getLong("courseid"));
			}
			if (!favor || "1".equals(p.get("type")))
				list.add(0, rec);
			return ok(result(true));
		}
		if ("learn/getFavor".equals(path) || "learn/getHistory".equals(path)) {
			if (me == null)
				return err("用户不存在");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject rec : list("learn/getFavor".equals(path) ? favors : history, userkey)) {
				JSONObject o = course(courseById.get(rec.getLong("courseid")), userkey);
				o.putAll(rec);
				o.put("userkey", userkey);
				list.add(o);
			}
			return page(list, "courseid", p);
		}
		if ("getToken".equals(path)) {
			long deadline = System.currentTimeMillis() / 1000 + 3600;
			String policy = "{\"scope\":\"stub\",\"deadline\":" + deadline + "}";
			String token = "stub:" + UUID.randomUUID().toString().replace("-", "") + ":"
					+ Base64.getUrlEncoder().encodeToString(policy.getBytes());
			upTokens.put(token, deadline);
			JSONObject o = new JSONObject();
			o.put("token", token);
			return ok(o);
		}
		return null;
	}

	private JSONObject login(Map<String, String> p) {
		String type = p.get("type");
		JSONObject u;
		if ("0".equals(type))
			u = find("uphone", p.get("uphone"));
		else if ("1".equals(type))
			u = find("uname", p.get("uname"));
		else if ("2".equals(type))
			u = find("oauthid", p.get("oauthid"));
		else
			return err("登录类型错误");
		if (u == null)
			return err("用户不存在");
		if (!"2".equals(type) && !pwdOk(u, p.get("password")))
			return err("密码错误");
		return ok(self(u));
	}

	private JSONObject register(Map<String, String> p) {
		String phone = p.get("uphone"), oauthid = p.get("oauthid");
		if (empty(p.get("password")) || empty(phone) && empty(oauthid))
			return err("手机号和密码不能为空");
		if (!empty(phone) && find("uphone", phone) != null)
			return err("该手机号已注册");
		if (!empty(oauthid) && find("oauthid", oauthid) != null)
			return err("该帐号已注册");
		JSONObject u = new JSONObject(true);
		u.put("userkey", "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
		for (String f : new String[] { "uphone", "uname", "password", "oauthid", "oauthtype" })
			if (p.containsKey(f))
				u.put(f, p.get(f));
		if (empty(p.get("uname")))
			u.put("uname", phone);
		u.put("integral", 0);
		u.put("ulevel", 1);
		users.put(u.getString("userkey"), u);
		return ok(self(u));
	}

	/** The user as its owner sees it (with password). */
	private JSONObject self(JSONObject u) {
		JSONObject o = u.clone();
		int in = u.getIntValue("integral"), max = LEVELS[LEVELS.length - 1];
		for (int level : LEVELS)
			if (in <= level) {
				max = level;
				break;
			}
		o.put("integral", in);
		o.put("maxintegral", max);
		if (u.getIntValue("utype") == 1) {
			int n = 0;
			for (JSONObject c : courses)
				if (u.getString("userkey").equals(c.getString("authorkey")))
					n++;
			o.put("coursenum", n);
		}
		return o;
	}

	/** The user as others see it. */
	private JSONObject pub(JSONObject u) {
		JSONObject o = self(u);
		o.remove("password");
		return o;
	}

	private JSONObject course(JSONObject c, String userkey) {
		JSONObject o = c.clone();
		o.put("author", users.get(c.getString("authorkey")).getString("uname"));
		o.put("catename", cates.get(c.getLong("cateid")).getString("catename"));
		o.put("isfavor", has(favors, userkey, c) ? 1 : 0);
		return o;
	}

	private JSONObject group(JSONObject g) {
		JSONObject o = g.clone();
		o.remove("members");
		return o;
	}

	private boolean has(Map<String, List<JSONObject>> m, String userkey, JSONObject c) {
		if (userkey != null && m.containsKey(userkey))
			for (JSONObject rec : m.get(userkey))
				if (rec.getLongValue("courseid") == c.getLongValue("courseid"))
					return true;
		return false;
	}

	private boolean inCate(Long cateid, Long wanted) {
		for (Long id = cateid; id != null; id = cates.get(id).getLong("parentid"))
			if (id.equals(wanted))
				return true;
		return false;
	}

	private JSONObject find(String field, String value) {
		if (!empty(value))
			for (JSONObject u : users.values())
				if (value.equals(u.getString(field)))
					return u;
		return null;
	}

	private static List<JSONObject> list(Map<String, List<JSONObject>> m, String key) {
		if (!m.containsKey(key))
			m.put(key, new ArrayList<JSONObject>());
		return m.get(key);
	}

	/** The page after the item whose idField is startid (from the start without one), length long. */
	private static JSONObject page(List<JSONObject> list, String idField, Map<String, String> p) {
		String startid = p.get("startid");
		int from = 0;
		if (!empty(startid)) {
			from = list.size();
			for (int i = 0; i < list.size(); i++)
				if (startid.equals(list.get(i).getString(idField)))
					from = i + 1;
		}
		int to = p.containsKey("length") ? Math.min(list.size(), from + Integer.parseInt(p.get("length"))) : list.size();
		if (from >= to && from > 0)
			return reply(2, "没有更多数据", new JSONArray());
		return ok(list.subList(from, Math.max(from, to)));
	}

	/** Makes the two users friends (an accepted invitation). */
	void addFriends(String a, String b) {
		for (String[] pair : new String[][] { { a, b }, { b, a } }) {
			if (!friends.containsKey(pair[0]))
				friends.put(pair[0], new LinkedHashSet<String>());
			friends.get(pair[0]).add(pair[1]);
		}
	}

	JSONObject user(String userkey) {
		return users.get(userkey);
	}

	/** Member userkeys of a group, or null when there is no such group. */
	List<String> members(String groupkey) {
		JSONObject g = groups.get(groupkey);
		return g == null ? null : g.getJSONArray("members").toJavaList(String.class);
	}

	/** The groups the user is a member of. */
	List<JSONObject> groupsOf(String userkey) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : groups.values())
			if (g.getJSONArray("members").contains(userkey))
				list.add(g);
		return list;
	}

	/** Whether the token was issued by getToken and has not expired. */
	boolean tokenValid(String token) {
		Long deadline = token == null ? null : upTokens.get(token);
		return deadline != null && deadline > System.currentTimeMillis() / 1000;
	}

	private static boolean pwdOk(JSONObject u, String pwd) {
		return u.getString("password") != null && u.getString("password").equals(pwd);
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static JSONObject result(boolean b) {
		JSONObject o = new JSONObject();
		o.put("result", b);
		return o;
	}

	private static JSONObject ok(Object data) {
		return reply(0, "成功", data);
	}

	private static JSONObject err(String message) {
		return reply(1, message, null);
	}

	private static JSONObject reply(int code, String message, Object data) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("message", message);
		o.put("data", data);
		return o;
	}
}
