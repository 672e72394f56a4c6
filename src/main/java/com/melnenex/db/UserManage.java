/*
 * Caches user records (userkey, uname, headicon) in the SQLite table "users", which, unlike the
 * invitation and talk tables, is not scoped by the current user. insertOrUpdate reads with get and
 * then calls add or update, and each call opens and closes its own database from DBHelp.
 */
package com.melnenex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnenex.model.entity.User;

public class UserManage {

	private DBHelp help;
	private SQLiteDatabase db;

	public UserManage(Context context) {
		help = new DBHelp(context);
	}

	public void add(User user) {
		if ( user == null ) return;
		try {
			db = help.getWritableDatabase();
			if (db == null) {
				return;
			}
			
			ContentValues values = new ContentValues();
			values.put("userkey", user.getUserkey());
			values.put("uname", user.getUname());
			// A null head icon is left out of the values, so the insert supplies no value for that
			// column.
			if ( user.getHeadicon() != null ) values.put("headicon", user.getHeadicon());
			db.insert("users", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	public User get(String userkey) {
		User user = null;
		try {
			db = help.getReadableDatabase();
			if (db == null) {
				return user;
			}
			Cursor c = db.query("users", null, "userkey=?", new String[] { userkey }, null, null, null);
			if ( c.moveToNext() ) {
				user = new User();
				// The key is taken from the argument, not the cursor, and it equals the value the
				// query filtered on.
				user.setUserkey(userkey);
				user.setUname(c.getString(c.getColumnIndex("uname")));
				user.setHeadicon(c.getString(c.getColumnIndex("headicon")));
			}
			if ( c != null )
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return user;
	}

	public void update(User user) {
		if ( user == null ) return;
		try {
			db = help.getWritableDatabase();
			if (db == null) {
				return;
			}
			
			ContentValues values = new ContentValues();
			values.put("userkey", user.getUserkey());
			values.put("uname", user.getUname());
			// Unlike add, a null head icon is put here, which writes NULL over the stored value.
			values.put("headicon", user.getHeadicon());
			db.update("users", values, "userkey=?", new String[] { user.getUserkey() });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	public void insertOrUpdate(User user) { 
		// user must not be null, because its key is read here before add or update reach their own
		// null checks.
		User u = get(user.getUserkey());
		if ( u == null ) {
			add(user);
		} else {
			update(user);
		}
	}
	
}
