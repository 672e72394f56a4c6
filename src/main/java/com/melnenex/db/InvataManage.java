/*
 * Stores invitations in the SQLite table "invatation", with each row owned by the current user
 * through its mykey column: every query, update and delete filters on mykey, and every insert
 * fills it from App.getCurrentUser(). Each method opens its own database from DBHelp, keeps it in
 * the shared db field and closes it in finally, so calls on one instance should run one at a time.
 * Exceptions are caught and printed, which leaves an empty list or null as the result.
 */
package com.melnenex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnenex.config.App;
import com.melnenex.model.entity.Invatation;
import com.melnenex.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class InvataManage {
	/**
	 * Every method call reassigns this field, and it holds only the connection of the call in
	 * progress.
	 */
	private DBHelp help;
	private SQLiteDatabase db;

	public InvataManage(Context context) {
		help = new DBHelp(context);
	}

	public List<Invatation> getInvatations() {
		List<Invatation> ins = new ArrayList<Invatation>();
		try {
			db = help.getReadableDatabase();
			if (db == null) {
				return ins;
			}

			// Passing null for the columns selects every column, and the cursor then reads
			// userkey, headicon, uname, reason and aim by name.
			Cursor c = db.query("invatation", null, "mykey=?",
					new String[] { App.getCurrentUser().getUserkey() }, null, null,
					null);

			while (c.moveToNext()) {
				// The constructor order is userkey, headicon, uname, reason, aim, which matches
				// add storing getUserkey, getHead, getName, getReason and getRight.
				Invatation invatation = new Invatation(
						c.getString(c.getColumnIndex("userkey")),
						c.getString(c.getColumnIndex("headicon")),
						c.getString(c.getColumnIndex("uname")),
						c.getString(c.getColumnIndex("reason")),
						c.getString(c.getColumnIndex("aim"))
						);
				ins.add(invatation);
			}
			if ( c != null ) {
				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return ins;
	}

	public Invatation getInvatation(String userkey) {
		try {
			db = help.getReadableDatabase();
			if (db == null) {
				return null;
			}

			// Both keys must match, so an invitation stored under another current user is not
			// found here, and only the first matching row is read.
			Cursor c = db.query("invatation", null, "mykey=? and userkey=?",
					new String[] { App.getCurrentUser().getUserkey(), userkey }, null, null,
					null);

			if ( c.moveToNext() ) {
				Invatation invatation = new Invatation(
						c.getString(c.getColumnIndex("userkey")),
						c.getString(c.getColumnIndex("headicon")),
						c.getString(c.getColumnIndex("uname")),
						c.getString(c.getColumnIndex("reason")),
						c.getString(c.getColumnIndex("aim"))
				);
				c.close();
				return invatation;
			}
			if ( c != null ) {
				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return null;
	}

	public void add(Invatation invatation) {
		// The insert is skipped when a row with this userkey already exists for the current user,
		// so repeated calls with one userkey keep a single row and leave its stored fields
		// unchanged. getInvatation closes its database before this method opens a writable one.
		Invatation ia = getInvatation(invatation.getUserkey());
		if ( ia != null ) return;
		try {
			db = help.getWritableDatabase();
			if (db == null) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("userkey", invatation.getUserkey());
			values.put("mykey", App.getCurrentUser().getUserkey());
			values.put("uname", invatation.getName());
			values.put("headicon", invatation.getHead());
			values.put("reason", invatation.getReason());
			values.put("aim", invatation.getRight());
			db.insert("invatation", null, values);
			// The flag is raised only on the insert path, not when an existing row caused the
			// early return above.
			PreferenceUtil.getInstance().setBoolean("newf", true);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	public void update(Invatation invatation) {
		try {
			db = help.getWritableDatabase();
			if (db == null) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put("userkey", invatation.getUserkey());
			values.put("mykey", App.getCurrentUser().getUserkey());
			values.put("uname", invatation.getName());
			values.put("headicon", invatation.getHead());
			values.put("reason", invatation.getReason());
			values.put("aim", invatation.getRight());

			// The update matches on both keys, so when no row matches nothing is written; add is
			// the only method that creates a row.
			db.update("invatation", values, "userkey=? and mykey=?", new String[] { invatation.getUserkey(), App.getCurrentUser().getUserkey() } );

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	public void delete(String userkey) {
		try {
			db = help.getWritableDatabase();
			if (db == null) {
				return;
			}
			// Only the row owned by the current user is removed.
			db.delete("invatation", "userkey=? and mykey=?", new String[] { userkey, App.getCurrentUser().getUserkey() });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}
}
