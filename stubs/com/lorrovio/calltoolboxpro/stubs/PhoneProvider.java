/*
 * A stand-in for the phone's own contacts, call log and SMS providers (authorities com.android.contacts,
 * call_log, sms and mms-sms), which do not exist under Robolectric. Test and start code only, not part of
 * the app: one ContentProvider over SQLite tables with just the URIs and columns the app's code queries
 * and deletes; they also take inserts and updates, so a test or a run can put rows in. register() installs
 * one instance for all four authorities, over one database, so rows inserted through the ContentResolver
 * show up in the app's screens.
 *
 *   content://com.android.contacts/contacts          contacts: _id, display_name, starred, photo_id, lookup (= _id)
 *   content://com.android.contacts/contacts/#/photo  the contact's photo data row (data15)
 *   content://com.android.contacts/contacts/lookup/* delete the contact with that lookup key, and its data
 *   content://com.android.contacts/data              data: _id, contact_id, mimetype, data1, data2, data15,
 *                                                    with the contact's display_name, starred, photo_id, lookup
 *   content://com.android.contacts/phone_lookup/*    contacts with a phone number equal to the last segment
 *                                                    (PHONE_NUMBERS_EQUAL): _id (contact), display_name, starred,
 *                                                    photo_id, lookup, number, type
 *   content://com.android.contacts/groups            groups: _id, title, system_id, account_name, deleted
 *   content://call_log/calls                         calls: _id, number, name, type, date, numbertype, new
 *   content://sms, content://sms/inbox               sms: _id, thread_id, address, date, read, type, body
 *                                                    (inbox = type 1; thread_id found from the address if not given)
 *   content://mms-sms/conversations                  one row per thread: _id, snippet, message_count, date
 */
package com.lorrovio.calltoolboxpro.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

public class PhoneProvider extends ContentProvider {

	/**
	 * The lookup column is the contact's _id as text, unlike the real contacts provider, whose
	 * lookup keys are opaque strings that generally differ from _id.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER DEFAULT 0, photo_id INTEGER)",
		"CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER, data15 BLOB)",
		"CREATE TRIGGER contact_deleted AFTER DELETE ON contacts BEGIN DELETE FROM data WHERE contact_id = OLD._id; END",
		"CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, system_id TEXT, account_name TEXT, deleted INTEGER DEFAULT 0)",
		"CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER, date INTEGER, numbertype INTEGER, new INTEGER DEFAULT 1)",
		"CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1, body TEXT)",
		"CREATE VIEW contacts_view AS SELECT *, CAST(_id AS TEXT) AS lookup FROM contacts",
		"CREATE VIEW data_view AS SELECT data.*, display_name, starred, photo_id, lookup FROM data JOIN contacts_view c ON contact_id = c._id",
		"CREATE VIEW phone_view AS SELECT contact_id AS _id, display_name, starred, photo_id, lookup, data1 AS number, data2 AS type"
			+ " FROM data_view WHERE mimetype = 'vnd.android.cursor.item/phone_v2'",
		"CREATE VIEW conversations AS SELECT thread_id AS _id, body AS snippet, COUNT(*) AS message_count, MAX(date) AS date"
			+ " FROM sms GROUP BY thread_id",
	};

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/** Per URI: the table or view read, the table written (null: read only), the condition the URI adds. */
	private static final String[][] SOURCES = {
		{"contacts_view", "contacts", null},
		{"data", "data", "_id = (SELECT photo_id FROM contacts WHERE _id = ?)"},
		{"contacts_view", "contacts", "_id = ?"},
		{"data_view", "data", null},
		{"phone_view", null, "PHONE_NUMBERS_EQUAL(number, ?)"},
		{"groups", "groups", null},
		{"calls", "calls", null},
		{"sms", "sms", null},
		{"sms", "sms", "type = 1"},
		{"conversations", null, null},
	};
	static {
		uriMatcher.addURI("com.android.contacts", "contacts", 0);
		uriMatcher.addURI("com.android.contacts", "contacts/#/photo", 1);
		uriMatcher.addURI("com.android.contacts", "contacts/lookup/*", 2);
		uriMatcher.addURI("com.android.contacts", "data", 3);
		uriMatcher.addURI("com.android.contacts", "phone_lookup/*", 4);
		uriMatcher.addURI("com.android.contacts", "groups", 5);
		uriMatcher.addURI("call_log", "calls", 6);
		uriMatcher.addURI("sms", null, 7);
		uriMatcher.addURI("sms", "inbox", 8);
		uriMatcher.addURI("mms-sms", "conversations", 9);
	}

	private SQLiteOpenHelper dbHelper;

	/** Installs one PhoneProvider for the four authorities; the start and the tests call it before opening a screen. */
	public static PhoneProvider register() {
		return Robolectric.setupContentProvider(PhoneProvider.class, "com.android.contacts;call_log;sms;mms-sms");
	}

	@Override
	public boolean onCreate() {
		dbHelper = new SQLiteOpenHelper(getContext(), "phone.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : SCHEMA) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String[] source(Uri uri) {
		int code = uriMatcher.match(uri);
		if (code < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return SOURCES[code];
	}

	/** The URI's own condition ANDed with the caller's selection; its argument (a path segment) goes first. */
	private static String where(Uri uri, String selection) {
		String condition = source(uri)[2];
		return condition == null ? selection : TextUtils.isEmpty(selection) ? condition : condition + " AND (" + selection + ")";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		String condition = source(uri)[2];
		if (condition == null || !condition.contains("?")) {
			return selectionArgs;
		}
		String arg = uriMatcher.match(uri) == 1 ? uri.getPathSegments().get(1) : uri.getLastPathSegment();
		return selectionArgs == null ? new String[] {arg} : DatabaseUtils.appendSelectionArgs(new String[] {arg}, selectionArgs);
	}

	private static String table(Uri uri) {
		String table = source(uri)[1];
		if (table == null) {
			throw new UnsupportedOperationException("Read-only URI " + uri);
		}
		return table;
	}

	/** Writes notify the URI; SMS writes also notify content://mms-sms/, as the phone's SMS provider does. */
	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
		if ("sms".equals(uri.getAuthority())) {
			getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/"), null);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = dbHelper.getReadableDatabase().query(source(uri)[0], projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://" + uri.getAuthority()));
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		values = new ContentValues(values);
		if (uriMatcher.match(uri) == 8) {
			values.put("type", 1);
		}
		if ("sms".equals(table(uri)) && !values.containsKey("thread_id")) {
			values.put("thread_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT thread_id FROM sms"
					+ " WHERE PHONE_NUMBERS_EQUAL(address, ?) LIMIT 1), (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))",
					new String[] {values.getAsString("address")}));
		}
		long id = db.insertOrThrow(table(uri), null, values);
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
		notifyChange(uri);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// This stub returns null for every URI, unlike the phone's real contacts, call log and SMS
		// providers, which report a MIME type for the URIs they serve.
		return null;
	}
}
