/*
 * Keeps one conversation summary row per other user in the SQLite table "talks", keyed by userkey
 * together with the current user's key in mykey. insertOrUpdate handles an incoming talk: it
 * raises the "newm" preference flag, looks up the row with get, and then calls add or update. Each
 * of these opens and closes its own database from DBHelp in turn. getList returns all of the
 * current user's rows, and exceptions are caught and printed, which leaves null or an empty list
 * as the result.
 */
package com.melnenex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnenex.config.App;
import com.melnenex.handler.OnBaseHandler;
import com.melnenex.model.dao.JsonData;
import com.melnenex.model.dao.UserDao;
import com.melnenex.model.entity.Talk;
import com.melnenex.model.entity.User;
import com.melnenex.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class TalkManage {
	private DBHelp help;
	private SQLiteDatabase db;
	private UserManage userManage;

	public TalkManage(Context context) {
		help = new DBHelp(context);
		userManage = new UserManage(context);
	}

	public void add(Talk talk) {
		try {
			db = help.getWritableDatabase();
			if (db == null) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("userkey", talk.getUserkey());
			// mykey comes from the current user rather than from the Talk, so each row belongs to
			// whoever is logged in when the call runs.
			values.put("mykey", App.getCurrentUser().getUserkey());
			values.put("content", talk.getContent());
			values.put("uname", talk.getUname());
			values.put("uhead", talk.getUhead());
			values.put("time", talk.getTime());
			db.insert("talks", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	public void update(Talk talk) {
		try {
			db = help.getWritableDatabase();
			if (db == null) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("userkey", talk.getUserkey());
			values.put("uname", talk.getUname());
			values.put("mykey", App.getCurrentUser().getUserkey());
			values.put("uhead", talk.getUhead());
			values.put("content", talk.getContent());
			values.put("time", talk.getTime());

			// Every column of the matching row is overwritten, so the stored content, name, head
			// and time become those of the latest talk.
			db.update("talks", values, "userkey=? and mykey=?",
					new String[] { talk.getUserkey(), App.getCurrentUser().getUserkey() });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	public Talk get(String userkey) {
		Talk talk = null;
		try {
			db = help.getReadableDatabase();
			if (db == null) {
				return talk;
			}

			// The returned Talk carries content, uname, uhead and time but not its userkey;
			// insertOrUpdate only checks whether it is null.
			Cursor c = db.query("talks", null, "userkey=? and mykey=?",
					new String[] { userkey, App.getCurrentUser().getUserkey() }, null, null,
					null);

			if ( c.moveToNext() ) {
				talk = new Talk();
				talk.setContent(c.getString(c.getColumnIndex("content")));
				talk.setUname(c.getString(c.getColumnIndex("uname")));
				talk.setUhead(c.getString(c.getColumnIndex("uhead")));
				talk.setTime(c.getString(c.getColumnIndex("time")));
			} 
			if ( c != null )
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return talk;
	}

	public List<Talk> getList() {
		List<Talk> talks = new ArrayList<Talk>();
		try {
			db = help.getReadableDatabase();
			if (db == null) {
				return talks;
			}

			// Rows come back ordered by the time column descending, so the greatest time value
			// comes first; with no rows the list stays empty.
			Cursor c = db.query("talks", null, "mykey=?", new String[] { App
					.getCurrentUser().getUserkey() }, null, null, "time desc");

			while (c.moveToNext()) {
				Talk talk = new Talk();
				talk.setUserkey(c.getString(c.getColumnIndex("userkey")));
				talk.setUname(c.getString(c.getColumnIndex("uname")));
				talk.setUhead(c.getString(c.getColumnIndex("uhead")));
				talk.setContent(c.getString(c.getColumnIndex("content")));
				talk.setTime(c.getString(c.getColumnIndex("time")));
				talks.add(talk);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return talks;
	}

	public void insertOrUpdate(Talk talk) {
		// The flag is set before the lookup and the write, so it is true even if those later
		// database calls fail.
		PreferenceUtil.getInstance().setBoolean("newm", true);
		// For example, a first talk from key A finds no row and is inserted; a second talk from A
		// finds that row and replaces its content and time.
		Talk t = get(talk.getUserkey());
		if ( t == null ) {
			add(talk);
		} else {
			update(talk);
		}
	}

	@SuppressWarnings("unused")
	private void getUser(String userkey) {
		UserDao.getInstance().getUserInfo(userkey, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<User> jd = new JsonData<User>(response, User.class);
				if ( jd.val() ) {
					User user = jd.getBean();
					userManage.insertOrUpdate(user);
				}
			}
		});
	}
}
