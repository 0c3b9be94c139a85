/*
 * Exposes three SQLite tables (numbers, blocker_logs and recordings) through content URIs, and
 * routes each call by the matcher's code. Odd codes address a whole table and even codes a single
 * row whose id is the URI's second path segment. Every operation asks the helper cached in
 * onCreate for a database. Whole-table query, update and delete on numbers are limited to the
 * current profile, and inserts there are stamped with it; both use the "curr_profile_id"
 * preference. Writes notify observers, and query cursors watch the URI they were asked for, so
 * observers are told when those rows change.
 */
package com.lorrovio.calltoolboxpro.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.ProviderUris;

import java.util.HashMap;

public class CTContentProvider extends ContentProvider {
	/**
	 * Maps paths under the provider authority to codes 1–6. "#" matches only a numeric segment, so
	 * "numbers/abc" gives NO_MATCH and every method throws IllegalArgumentException for it.
	 */
	private static final UriMatcher uriMatcher;
	
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.lorrovio.calltoolboxpro.provider", "numbers", 1);
		uriMatcher.addURI("com.lorrovio.calltoolboxpro.provider", "numbers/#", 2);
		uriMatcher.addURI("com.lorrovio.calltoolboxpro.provider", "blocker_logs", 3);
		uriMatcher.addURI("com.lorrovio.calltoolboxpro.provider", "blocker_logs/#", 4);
		uriMatcher.addURI("com.lorrovio.calltoolboxpro.provider", "recordings", 5);
		uriMatcher.addURI("com.lorrovio.calltoolboxpro.provider", "recordings/#", 6);
	}

	/**
	 * Projection maps handed to SQLiteQueryBuilder in query; each column maps to itself. A column
	 * added to a table must also be listed here to be requested through query.
	 */
	private static HashMap numberProjection;
	private static HashMap blockerLogProjection;
	private static HashMap	recordingProjection;
	static {	
		numberProjection = new HashMap();
		numberProjection.put("_id", "_id");
		numberProjection.put("name", "name");
		numberProjection.put("number", "number");
		numberProjection.put("match_criteria", "match_criteria");
		numberProjection.put("block_type", "block_type");		
		numberProjection.put("log", "log");
		numberProjection.put("reply_type", "reply_type");
		numberProjection.put("blocked_call_message", "blocked_call_message");
		numberProjection.put("blocked_sms_message", "blocked_sms_message");
		numberProjection.put("checked", "checked");
		numberProjection.put("phone_contact_id", "phone_contact_id");
		numberProjection.put("profile_id", "profile_id");
		numberProjection.put("sect_type", "sect_type");
		numberProjection.put("created_date", "created_date");
		numberProjection.put("modified_date", "modified_date");

		blockerLogProjection = new HashMap();
		blockerLogProjection.put("_id", "_id");
		blockerLogProjection.put("name", "name");
		blockerLogProjection.put("number", "number");
		blockerLogProjection.put("sect_type", "sect_type");
		blockerLogProjection.put("msg_content", "msg_content");
		blockerLogProjection.put("read", "read");
		blockerLogProjection.put("created_date", "created_date");
		
		recordingProjection = new HashMap();
		recordingProjection.put("_id", "_id");
		recordingProjection.put("number", "number");
		recordingProjection.put("name", "name");
		recordingProjection.put("call_type", "call_type");
		recordingProjection.put("duration", "duration");
		recordingProjection.put("file_name", "file_name");
		recordingProjection.put("notes", "notes");
		recordingProjection.put("lock", "lock");
		recordingProjection.put("read", "read");
		recordingProjection.put("created_date", "created_date");
	}
	
	private CallToolboxDatabase dbHelper;	
	@Override
	public boolean onCreate() {
		// onCreate only keeps the shared helper; each operation asks it for a readable or writable
		// database when it runs.
		dbHelper = CallToolboxDatabase.getInstance(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
			case 1:				
				// The caller's clause is wrapped in parentheses so an OR inside it cannot escape
				// the profile condition. For example, "a=1 OR b=2" with profile 3 becomes "(a=1 OR
				// b=2) AND profile_id=3". An empty or null clause deletes every row of the current
				// profile.
				if (!TextUtils.isEmpty(where))
					where = "(" + where + ") AND profile_id=" + CTApp.getPrefLong("curr_profile_id");
				else 
					where = "profile_id=" + CTApp.getPrefLong("curr_profile_id");
				count = db.delete("numbers", where, whereArgs);
				break;
			case 2:
				// For "numbers/42" the path segments are ["numbers", "42"], so index 1 is the row
				// id. Only the id and the caller's clause select the row; no profile condition is
				// added on this path.
				String id = uri.getPathSegments().get(1);
				String condition = "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
				count = db.delete("numbers", condition, whereArgs);
				break;
			case 3:
				// A null or empty where here deletes every row in the table, and the count
				// returned is the number of rows removed.
				count = db.delete("blocker_logs", where, whereArgs);
				break;
			case 4:
				count = db.delete("blocker_logs", "_id=" + uri.getPathSegments().get(1) + (!android.text.TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);				
				break;
			case 5:
				count = db.delete("recordings", where, whereArgs);
				break;
			case 6:
				count = db.delete("recordings", "_id=" + uri.getPathSegments().get(1) + (!android.text.TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Observers of the requested URI are notified even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {		
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values;
		Uri retUri = null;
		// Works on a copy so the profile_id put below does not change the caller's object; null
		// values start an empty row.
		values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
		
		// Only table URIs (codes 1, 3, 5) accept inserts; a row URI such as "numbers/5" reaches
		// the else branch and throws.
		if (uriMatcher.match(uri) == 1) {			
			// Overwrites any profile_id the caller supplied, so new numbers always belong to the
			// current profile.
			values.put("profile_id", CTApp.getPrefLong("curr_profile_id"));
			long rowId = db.insert("numbers", null, values);
			// db.insert returns -1 on failure. retUri then stays null and the method ends with
			// SQLException. On success the notification uses the new row's URI, built from
			// ProviderUris, not the caller's URI.
			if (rowId > 0) {
				retUri = ContentUris.withAppendedId(ProviderUris.numbersUri, rowId);
				getContext().getContentResolver().notifyChange(retUri, null);			
			}
		} else if (uriMatcher.match(uri) == 3) {			
			long rowId = db.insert("blocker_logs", null, values);
			if (rowId > 0) {
				retUri = ContentUris.withAppendedId(ProviderUris.blockerLogsUri, rowId);
				getContext().getContentResolver().notifyChange(retUri, null);			
			}
		} else if (uriMatcher.match(uri) == 5) {
			long rowId = db.insert("recordings", null, values);
			if (rowId > 0) {
				retUri = ContentUris.withAppendedId(ProviderUris.recordingsUri, rowId);
				getContext().getContentResolver().notifyChange(retUri, null);			
			}			
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}		
		
		if (retUri != null) {
			return retUri;
		}
		
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		String orderBy;
		// Holds the final selection; only case 1 rewrites it, adding the same parenthesized
		// profile condition used in delete and update.
		String selectCluase = selection;
		switch (uriMatcher.match(uri)) {
			case 1:
				sqlBuilder.setTables("numbers");
				sqlBuilder.setProjectionMap(numberProjection);
				if (!TextUtils.isEmpty(selectCluase))
					selectCluase = "(" + selectCluase + ") AND profile_id=" + CTApp.getPrefLong("curr_profile_id");
				else 
					selectCluase = "profile_id=" + CTApp.getPrefLong("curr_profile_id");
				break;
				
			case 2:
				sqlBuilder.setTables("numbers");
		        sqlBuilder.setProjectionMap(numberProjection);
		        // appendWhere puts "_id=<segment>" in the builder's own WHERE, and the builder
		        // ANDs it with the caller's selection when the query runs.
		        sqlBuilder.appendWhere(("_id=" + uri.getPathSegments().get(1)));
				break;
				
			case 3:
				sqlBuilder.setTables("blocker_logs");
				sqlBuilder.setProjectionMap(blockerLogProjection);
				break;
				
			case 4:
				sqlBuilder.setTables("blocker_logs");
		        sqlBuilder.setProjectionMap(blockerLogProjection);
		        sqlBuilder.appendWhere(("_id=" + uri.getPathSegments().get(1)));
				break;
				
			case 5:
				sqlBuilder.setTables("recordings");
				sqlBuilder.setProjectionMap(recordingProjection);
				break;
				
			case 6:
				sqlBuilder.setTables("recordings");
		        sqlBuilder.setProjectionMap(recordingProjection);
		        sqlBuilder.appendWhere(("_id=" + uri.getPathSegments().get(1)));
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Without a caller order, rows come back by ascending _id.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "_id ASC";
		} else {
			orderBy = sortOrder;
		}
		// Get the database and run the query
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// No GROUP BY or HAVING is used.
		Cursor c = sqlBuilder.query(db, projection, selectCluase, selectionArgs, null, null, orderBy);
		// Tell the cursor what uri to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;

	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = 0;		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
			// Same profile scoping as the whole-table delete, so only the current profile's
			// numbers are updated.
			case 1:				
				if (!TextUtils.isEmpty(where))
					where = "(" + where + ") AND profile_id=" + CTApp.getPrefLong("curr_profile_id");
				else 
					where = "profile_id=" + CTApp.getPrefLong("curr_profile_id");
				count = db.update("numbers", values, where, whereArgs);
				break;
			case 2:
				String id = uri.getPathSegments().get(1);
				// The char ')' joins the String as ")", giving e.g. "_id=42 AND (name=?)".
				count = db.update("numbers", values, "_id=" + id + (!android.text.TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			case 3:
				count = db.update("blocker_logs", values, where, whereArgs);
				break;
			case 4:
				// id was declared under case 2. A switch body is one scope, so this case must
				// assign it before use.
				id = uri.getPathSegments().get(1);
				count = db.update("blocker_logs", values, "_id=" + id + (!android.text.TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);				
				break;
			case 5:
				count = db.update("recordings", values, where, whereArgs);
				break;
			case 6:
				id = uri.getPathSegments().get(1);
				count = db.update("recordings", values, "_id=" + id + (!android.text.TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Observers of the requested URI are notified even when no row was updated.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
