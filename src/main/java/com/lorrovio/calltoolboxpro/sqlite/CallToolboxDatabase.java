/*
 * Stores the app's blocking lists, blocker logs, call recordings, profiles and schedules in one
 * SQLite database, and offers typed read and write helpers over it. One shared helper comes from
 * getInstance, and onCreate builds six tables and a unique index the first time the file is
 * opened. Write helpers catch exceptions, most log them through AppLog, and they return a count, a
 * row id or a boolean. Most query helpers return an open Cursor that the caller must close.
 * Profiles tie the tables together: numbers rows carry a profile_id, so creating a profile copies
 * numbers and deleting one removes them, while schedules own schedule_details rows by schedule_id.
 */
package com.lorrovio.calltoolboxpro.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallToolboxDatabase extends SQLiteOpenHelper {
	/**
	 * Created lazily by getInstance and then returned to every later caller.
	 */
	private static CallToolboxDatabase instance = null;

	private static final String DATABASE_NAME = "calltoolboxpro.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database file; a
	 * fresh install goes through onCreate instead.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * Projection shared by the recording queries, so every recording cursor has these columns in
	 * this order; the read flag is not part of it.
	 */
	public static final String[] recordingColumns = { "_id", "name", "number",
			"call_type", "duration", "created_date", "file_name", "lock",
			"notes" };
	public static final String[] profileColumns = { "_id", "name", "file_name",
			"status", "def", "created_date" };

	/**
	 * Projection for schedule queries; created_date is used for sorting but is not returned.
	 */
	public static final String[] scheduleColumns = { "_id", "name", "repeats",
			"time", "status", "profile_id" };

	/**
	 * Projection for queryScheduleDetails; schedule_id and exec_order filter and sort the rows but
	 * are not returned.
	 */
	public static final String[] scheduleDetailColumns = { "_id", "code",
			"ctfunc", "status" };

	public CallToolboxDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so two threads cannot each build a helper. The context from the first call
	 * creates the instance, and context arguments on later calls are ignored.
	 */
	public static synchronized CallToolboxDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new CallToolboxDatabase(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		createTables(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Logs the old and new version numbers under the app name; this method body executes no
		// SQL statement.
		Log.w(CTApp.getAppName(), "Upgrading database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");
	}

	private void createTables(SQLiteDatabase db) {

		// One row per number handled within a profile; sect_type, profile_id and created_date
		// (epoch milliseconds) are required.
		db.execSQL("CREATE TABLE numbers ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name TEXT,"
				+ "number TEXT NOT NULL,"
				+ "match_criteria INTEGER,"
				+ "checked INTEGER,"
				+ "block_type INTEGER,"
				
				+ "log INTEGER,"
				+ "reply_type INTEGER,"
				
				+ "blocked_call_message TEXT,"
				+ "blocked_sms_message TEXT,"
				
				+ "sect_type INTEGER NOT NULL,"
				+ "phone_contact_id INTEGER,"
				+ "profile_id INTEGER NOT NULL,"
				+ "created_date INTEGER NOT NULL,"
				
				+ "modified_date INTEGER"
				+ ");");

		// Allows a number only once per sect_type and profile_id, so inserting or moving a
		// duplicate into the same profile and section fails with a constraint error.
		db.execSQL("CREATE UNIQUE INDEX  numbers"
				+ "_UQ ON numbers ("
				+ "number,"
				+ "sect_type,"
				+ "profile_id"
				+ ");");

		// read starts at 0, which the unread counters and getLatestUnreadLog treat as unread until
		// markTableAllRead sets it to 1.
		db.execSQL("CREATE TABLE blocker_logs ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name TEXT,"
				+ "number TEXT,"
				+ "sect_type INTEGER,"
				+ "msg_content TEXT,"
				
				+ "read INTEGER NOT NULL DEFAULT 0,"
				
				+ "created_date INTEGER NOT NULL" + ");");

		// duration and file_name are required; lock defaults to 0 and call_type to 1 when an
		// insert leaves them out.
		db.execSQL("CREATE TABLE recordings ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name TEXT,"
				+ "number TEXT,"
				+ "call_type INTEGER NOT NULL DEFAULT 1,"
				+ "duration INTEGER NOT NULL,"
				+ "lock INTEGER NOT NULL DEFAULT 0,"
				+ "file_name TEXT NOT NULL,"
				+ "notes TEXT,"
				
				+ "read INTEGER NOT NULL DEFAULT 0,"
				
				+ "created_date INTEGER NOT NULL" + ");");

		// def marks the profile returned by getDefaultProfileId, and status is switched by
		// activateProfile and updateProfileStatusExcept.
		db.execSQL("CREATE TABLE profiles ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name TEXT,"
				+ "file_name TEXT,"
				+ "def INTEGER NOT NULL,"
				+ "status INTEGER NOT NULL,"
				+ "created_date INTEGER NOT NULL" + ");");

		// profile_id may be NULL, which insertSchedule and updateSchedule use when no positive
		// profile id is given; time is required.
		db.execSQL("CREATE TABLE schedules ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name TEXT,"
				+ "repeats TEXT,"
				+ "time TEXT NOT NULL,"
				+ "status INTEGER NOT NULL,"
				+ "profile_id INTEGER NULL,"
				+ "created_date INTEGER NOT NULL" + ");");

		// Child rows of schedules, linked by schedule_id and sorted by exec_order; deleteSchedule
		// removes them together with their parent.
		db.execSQL("CREATE TABLE schedule_details ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "schedule_id INTEGER NOT NULL,"
				+ "code TEXT NOT NULL,"
				+ "ctfunc INTEGER NOT NULL,"
				+ "exec_order INTEGER NOT NULL,"
				+ "status INTEGER NOT NULL" + ");");
	}
	
	/**
	 * Counts unread log rows of one section, with the section concatenated into the SQL as an
	 * integer. On error the exception is logged and 0 is returned, so 0 also covers failure.
	 */
	public int countUnreadBlockerLogs(int sectType){
		int n = 0;
		try {
			SQLiteDatabase db = getReadableDatabase();
			String sql = "SELECT COUNT(*) FROM blocker_logs WHERE read = 0 AND sect_type = "+sectType;
			Cursor c = db.rawQuery(sql, null);
			if(c.moveToFirst()){
				n = c.getInt(0);
			}
			c.close();
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return n;
	}
	
	/**
	 * get latest unread blocker log item that is not read
	 * @return
	 */
	public Cursor getLatestUnreadLog(){
		SQLiteDatabase db = getReadableDatabase();
		// Looks across every section and yields at most one row, the newest unread entry; the
		// cursor is empty when nothing is unread.
		Cursor c = db.rawQuery("SELECT name, "
				+ "number, "
				+ "sect_type FROM "
				+ "blocker_logs WHERE "
				+ "read = 0" + " ORDER BY "
				+ "created_date DESC " + "LIMIT 1", null);
		return c;//cursor will not closed for caller method
	}

	/**
	 * Sets the same status on every listed schedule, binding one placeholder per id; returns the
	 * number of rows changed, or 0 after a logged error.
	 */
	public int updateScheduleStatus(String[] scheduleIds, int status) {
		int i = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("status", status);
			SQLiteDatabase db = getWritableDatabase();
			i = db
					.update(
							"schedules",
							cv,
							"_id IN("
							+ StringUtils.createPlaceholders(scheduleIds.length)
									+ ")", scheduleIds);
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return i;
	}

	/**
	 * Applies the given column values to every listed recording in a single update; returns rows
	 * changed, or 0 on error.
	 */
	public int updateRecordings(String[] ids, ContentValues v) {
		int i = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			i = db
					.update(
							"recordings",
							v,
							"_id IN("
							+ StringUtils.createPlaceholders(ids.length)
									+ ")", ids);
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return i;
	}

	/**
	 * Removes only the database rows; any audio file named in file_name is not touched here.
	 */
	public int deleteRecordings(String[] ids) {
		int i = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			i = db.delete("recordings", "_id IN("
					+ StringUtils.createPlaceholders(ids.length) + ")", ids);
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return i;
	}
	
	/**
	 * count based on the give sql query sentensce 
	 * @param sql
	 * @param args
	 * @return
	 */
	public int queryCount(String sql, String[] args){
		// Reads column 0 of the first row, so the sql should select one number such as COUNT(*);
		// an empty result or an error gives 0.
		int n = 0;
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = db.rawQuery(sql, args);
			if(c.moveToFirst()){
				n = c.getInt(0);
			}
			c.close();
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return n;
	}

	/**
	 * 
	 * @param createdDate
	 * @param next
	 *            true = next ,false = previous
	 * @param keywords
	 * @return
	 */
	public Cursor getAdjacentRecording(long createdDate, boolean next,
			String keywords) {
		// Returns at most one recording next to createdDate. With next the filter is greater-than
		// with ascending order, so the nearest later row comes first; otherwise it is less-than
		// with descending order. A row whose created_date equals createdDate is never returned.
		String limit = " LIMIT 1";
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		// Builds the column list from recordingColumns so this cursor matches the other recording
		// queries.
		for (int i = 0; i < recordingColumns.length; i++) {
			if (i != 0)
				sql.append(",");
			sql.append(recordingColumns[i]);
		}
		sql.append(" FROM ").append("recordings");
		sql.append(" WHERE ");
		String[] args = null;
		if (StringUtils.isNotBlank(keywords)) {
			// group the OR-ed search conditions so the date condition applies to all of them
			sql.append("(");
			args = this.buildSearchArgs(keywords, sql);
			sql.append(") AND ");
		}
		// Example: for rows at 900, 1100 and 1200 and createdDate 1000, next returns the 1100 row
		// and previous returns the 900 row.
		if (next)
			sql.append("created_date").append(">").append(createdDate);
		else
			sql.append("created_date").append("<").append(createdDate);
		if (next) {
			sql.append(" ORDER BY ").append("created_date")
					.append(" ASC");
		} else {
			sql.append(" ORDER BY ").append("created_date")
					.append(" DESC");
		}
		sql.append(limit);
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sql.toString(), args);
		return c;
	}

	
	/**
	 * Appends three LIKE placeholders for name, number and notes to the caller's builder, then
	 * returns three matching arguments in that order. For keywords ann, each argument is %ann%.
	 * The optional IS NULL branch adds no placeholder, so the array always has three entries.
	 */
	private String[] buildSearchArgs(String keywords, StringBuilder whereClause){
		whereClause.append("name").append(" LIKE ? OR ");
		whereClause.append("number").append(" LIKE ? OR ");
		whereClause.append("notes").append(" LIKE ?");
		// This matches when the keywords occur anywhere inside CTApp.unknownLabel, so a partly
		// typed label also finds rows without a number.
		if(CTApp.unknownLabel.indexOf(keywords) != -1)
			whereClause.append(" OR ").append("number").append(" IS NULL");// also match entries without a number
		String likeExp = "%" + keywords + "%";
		return new String[]{likeExp, likeExp, likeExp};
	}
	
	/**
	 * A null or negative status lists every schedule; otherwise only rows with that status. Newest
	 * first by created_date.
	 */
	public Cursor querySchedules(Integer status) {
		SQLiteDatabase db = getReadableDatabase();
		String selection = null;
		if (status != null && status >= 0) {
			selection = "status=" + status;
		}
		Cursor c = db.query("schedules", scheduleColumns,
				selection, null, null, null, "created_date"
						+ " DESC");
		return c;
	}

	/**
	 * Blank keywords leave selection and args null, which lists every recording, newest first.
	 */
	public Cursor queryRecordings(String keywords) {
		SQLiteDatabase db = getReadableDatabase();
		StringBuilder selection = null;
		String[] args = null;
		if(StringUtils.isNotBlank(keywords)){
			selection = new StringBuilder();
			args = this.buildSearchArgs(keywords, selection);
		}
		Cursor c = db.query("recordings", recordingColumns,
				selection==null?null:selection.toString(), args==null?null:args, null, null, "created_date"
						+ " DESC");
		return c;
	}

	/**
	 * codes, executeOrders and statuses are parallel lists read at the same index, so each needs
	 * at least codes.size() entries, and every row gets the same ctfunc. An exception for one row,
	 * such as a failed cast or a short list, skips that row and the loop continues.
	 */
	public void insertScheduleDetails(long scheduleId, List codes,
			List executeOrders, List statuses, int ctfunc) {

		for (int cursor = 0; cursor < codes.size(); cursor++) {
			String ctcode = (String) codes.get(cursor);
			try {
				ContentValues values = new ContentValues();
				values.put("schedule_id", scheduleId);
				values.put("code", ctcode);
				values.put("status", (Integer) statuses.get(cursor));
				values.put("ctfunc", ctfunc);
				values.put("exec_order", (Integer) executeOrders
						.get(cursor));

				SQLiteDatabase db = getWritableDatabase();
				db.insert("schedule_details", null, values);

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Renames every recording whose stored number equals the argument exactly; insertRecording may
	 * have stripped separators, so the argument must be in the stored form to match.
	 */
	public void updateRecordingNameByNumber(String number, String name) {
		try {
			ContentValues values = new ContentValues();
			values.put("name", name);

			SQLiteDatabase db = getWritableDatabase();
			db.update("recordings", values, "number"
					+ " = ?", new String[] { number });
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
	}

	/**
	 * Sets status on every profile except exceptId; returns true when at least one other profile
	 * changed, so with a single profile it returns false.
	 */
	public boolean updateProfileStatusExcept(int status, long exceptId) {
		boolean updated = false;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("status", status);

			int row = db.update("profiles", values,
					BaseColumns._ID + "<>" + exceptId, null);
			if (row > 0)
				updated = true;
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return updated;
	}

	/**
	 * Reassigns all numbers of one profile to another. If the target already holds the same number
	 * and sect_type, the unique index rejects the statement, the exception is logged, no row moves
	 * and false is returned.
	 */
	public boolean moveNumbersToProfile(long fromProfileId, long toProfileId) {
		boolean moved = false;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("profile_id", toProfileId);

			int row = db.update("numbers", values,
					"profile_id=" + fromProfileId, null);
			if (row > 0)
				moved = true;
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return moved;
	}

	/**
	 * A blank note is stored as NULL; returns true only when a row with this id exists.
	 */
	public boolean updateRecordingNotes(long recordingId, String note) {
		boolean updated = false;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("notes", StringUtils.isNotBlank(note) ? note
					: null);
			int numRows = db.update("recordings", values,
					BaseColumns._ID + " = ?", new String[] { String
							.valueOf(recordingId) });
			if (numRows > 0)
				updated = true;
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return updated;
	}

	public boolean updateRecordingFileAndLock(long recordingId, String fileName,
			int lock) {
		// Starts true and is cleared when no row matches or when an exception is logged.
		boolean updated = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("file_name", fileName);
			values.put("lock", lock);
			int numRows = db.update("recordings", values,
					BaseColumns._ID + " = ?", new String[] { String
							.valueOf(recordingId) });
			if (numRows <= 0)
				updated = false;
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
			updated = false;
		}
		return updated;
	}

	/**
	 * Overwrites name and file_name together, so passing null clears either column; true when the
	 * profile row existed.
	 */
	public boolean updateProfile(long profileId, String name, String fileName) {
		boolean updated = false;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("file_name", fileName);

			int row = db.update("profiles", values,
					BaseColumns._ID + "=" + profileId, null);
			if (row > 0)
				updated = true;
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return updated;
	}

	/**
	 * Blank name and repeats become NULL, and a null or non-positive profileId clears the link;
	 * time is written as given, while status and the detail rows are left unchanged.
	 */
	public boolean updateSchedule(long scheduleId, String name, String repeats,
			Long profileId, String time) {
		boolean updated = false;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			if (StringUtils.isNotBlank(name))
				values.put("name", name);
			else
				values.put("name", (String) null);
			values.put("repeats", StringUtils.isNotBlank(repeats) ? repeats
					: null);
			values.put("profile_id", profileId == null
					|| profileId <= 0 ? null : profileId);
			values.put("time", time);

			int row = db.update("schedules", values,
					BaseColumns._ID + "=" + scheduleId, null);
			if (row > 0)
				updated = true;
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return updated;
	}

	/**
	 * Inserts the profile, then copies every numbers row of the profile whose id is stored in the
	 * curr_profile_id preference into the new profile. The copies cannot clash on the unique index
	 * because their profile_id is new. Returns the new row id, or -1 when the insert fails. An
	 * error while copying is logged, but the id is still returned and the rows copied so far stay.
	 */
	public long insertProfile(String name, String fileName, int def,
			int status) {
		long rowId = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("file_name", fileName);
			values.put("def", def);
			values.put("status", status);
			values.put("created_date", Utils.currentTimeMillis());

			SQLiteDatabase db = getWritableDatabase();
			rowId = db.insert("profiles", null, values);

			if (rowId > 0) {
				String sql = "SELECT * FROM numbers"
						+ " WHERE profile_id = " + CTApp.getPrefLong("curr_profile_id");
				Cursor c = getWritableDatabase().rawQuery(sql, null);
				if (c.moveToFirst()) {
					int name_col = c.getColumnIndex("name");
					int number_col = c.getColumnIndex("number");
					int criteria_col = c
							.getColumnIndex("match_criteria");
					int checked_col = c.getColumnIndex("checked");
					int log_col = c.getColumnIndex("log");
					int block_type_col = c
							.getColumnIndex("block_type");
					int reply_type_col = c
							.getColumnIndex("reply_type");
					int call_message_col = c
							.getColumnIndex("blocked_call_message");
					int sms_message_col = c
							.getColumnIndex("blocked_sms_message");
					int sect_type_col = c
							.getColumnIndex("sect_type");
					int contact_id_col = c
							.getColumnIndex("phone_contact_id");

					// Each copy keeps all blocking fields, gets the new profile id and the current
					// time, and leaves modified_date NULL.
					do {
						ContentValues v = new ContentValues();
						v.put("name", c.getString(name_col));
						v.put("number", c.getString(number_col));
						v.put("match_criteria", c
								.getInt(criteria_col));
						v.put("checked", c.getInt(checked_col));
						v.put("log", c.getInt(log_col));
						v
								.put("block_type", c
										.getInt(block_type_col));
						v.put("reply_type", c.getInt(reply_type_col));
						v.put("blocked_call_message", c
								.getString(call_message_col));
						v.put("blocked_sms_message", c
								.getString(sms_message_col));
						v
								.put("sect_type", c
										.getInt(sect_type_col));
						v.put("phone_contact_id", c
								.getLong(contact_id_col));

						v.put("profile_id", rowId);
						v.put("created_date", Utils
								.currentTimeMillis());

						SQLiteDatabase db2 = getWritableDatabase();
						db2.insert("numbers", null, v);
					} while (c.moveToNext());
				}
				c.close();
			}
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return rowId;
	}

	/**
	 * Unlike insertProfile, this copies no numbers. A creationDate of 0 or less is replaced by the
	 * current time, and a null fileName leaves file_name out so it stays NULL.
	 */
	public long insertProfileWithDate(String name, String fileName, int def,
			int status, long creationDate) {
		long rowId = -1;
		try {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("def", def);
			values.put("status", status);
			if (creationDate > 0)
				values.put("created_date", creationDate);
			else
				values.put("created_date", Utils
						.currentTimeMillis());
			if (fileName != null)
				values.put("file_name", fileName);
			SQLiteDatabase db = getWritableDatabase();
			rowId = db.insert("profiles", null, values);
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return rowId;
	}

	/**
	 * A blank name or repeats and a null or non-positive profileId are left out, so those columns
	 * stay NULL; returns the row id, or -1.
	 */
	public long insertSchedule(String name, String repeats, Long profileId,
			int status, String time) {
		long rowId = -1;
		try {
			ContentValues values = new ContentValues();
			if (StringUtils.isNotBlank(name))
				values.put("name", name);
			if (StringUtils.isNotBlank(repeats))
				values.put("repeats", repeats);
			if (profileId != null && profileId > 0)
				values.put("profile_id", profileId);
			values.put("time", time);
			values.put("status", status);
			values.put("created_date", Utils.currentTimeMillis());

			SQLiteDatabase db = getWritableDatabase();
			rowId = db.insert("schedules", null, values);
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return rowId;
	}
	
	/*
	 * returns true when the row was inserted, otherwise false
	 */
	public boolean insertRecording(String name, String number, int call_type, String file_name, int duration, int lock, long created_date, int unread){
		// The unread argument is written as-is into the read column, where 0 counts as unread in
		// countUnreadRecordings. A number that passes PhoneNumberUtils.isGlobalPhoneNumber has its
		// separators removed, so 555-0100 is stored as 5550100.
		boolean created = false;
		try {
			ContentValues values = new ContentValues();
			if (StringUtils.isNotBlank(name))
				values.put("name", name);
			if (StringUtils.isNotBlank(number))
				values.put("number", PhoneNumberUtils.isGlobalPhoneNumber(number)?PhoneNumberUtils.stripSeparators(number):number);
			values.put("call_type", call_type);
			values.put("file_name", file_name);
			values.put("duration", duration);
			values.put("lock", lock);
			
			values.put("read", unread);

			values.put("created_date", created_date);

			SQLiteDatabase db = getWritableDatabase();
			long rowId = db.insert("recordings", null, values);
			if(rowId > 0)
				created = true;
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return created;
	}
	
	public Object[] getBlockerLogDetail(long logId){
		// Looks up one log row, then selects every log of the same local calendar day with the
		// same number, or no number, and the same sect_type, newest first. Returns {number,
		// sect_type, created_date, name, cursor}, or null when the id is unknown; the caller owns
		// the cursor.
		SQLiteDatabase db = getReadableDatabase();
		String number = null;
		long createdDate = -1;
		int secType = -1;
		String name = null;
		
		Cursor c = db.rawQuery("SELECT number, created_date, "
				+"sect_type, name FROM blocker_logs "
				+"WHERE _ID = "+logId, null);
		
		Object[] result = null;
		if(c.moveToFirst()){
			number = c.getString(0);
			createdDate = c.getLong(1);
			secType = c.getInt(2);
			name = c.getString(3);
			
			// Day bounds use the device's default time zone: an entry at 14:30 gives start
			// 00:00:00.000 and end 23:59:59.999 of that day, both inclusive in the query below.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(createdDate);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			long end = cal.getTimeInMillis();
			
			cal.setTimeInMillis(createdDate);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long start = cal.getTimeInMillis();
			
			// The lookup cursor is closed here because c is reassigned to the day query.
			c.close();
			
			StringBuilder sb = new StringBuilder();
			// Section 2 rows also return msg_content; other sections return only _id and
			// created_date.
			sb.append("SELECT ").append(BaseColumns._ID).append(", ").append("created_date").append(secType==2?", msg_content":"");
			sb.append(" FROM ").append("blocker_logs").append(" ");
			sb.append("WHERE ").append("created_date").append(" >= ").append(start).append(" ");
			sb.append("AND ").append("created_date").append(" <= ").append(end).append(" ");
			// A NULL number never matches with =, so that case uses IS NULL and binds no argument.
			sb.append(number!=null?"AND number = ?":"AND number IS NULL").append(" ");
			sb.append("AND ").append("sect_type").append(" = ").append(secType).append(" ");
			sb.append("ORDER BY ").append("created_date").append(" DESC");
			
			c = db.rawQuery(sb.toString(), number!=null?new String[]{number}:null);
			result = new Object[]{number, secType, createdDate, name, c};
		}else
			c.close();
		
		return result;
	}
	
	public Object[] getGroupedBlockerLogs(String keywords, int secType){
		// Returns {count of matching rows, grouped cursor}. Rows are grouped per local day, number
		// and sect_type, with callCount holding the group size; _id, name, created_date and
		// msg_content are bare columns taken from one row of each group as SQLite picks it. A
		// secType of 3 skips the section filter.
		int resultNum = 0;
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ").append(BaseColumns._ID).append(", ").append("name").append(", ").append("number").append(", ").append("sect_type").append(", ").append("created_date").append(", ").append("COUNT("+BaseColumns._ID+") AS ").append("callCount").append(", ").append("msg_content").append(", ").append("date(created_date/1000,'unixepoch','localtime') AS groupDate");
		sb.append(" FROM ").append("blocker_logs");
		String[] args = null;
		
		StringBuilder cdn = new StringBuilder();
		// The always-true 1=1 lets each optional filter start with AND, and the same clause string
		// is reused for the count query.
		cdn.append(" WHERE 1=1");

		if (secType != 3) {
			cdn.append(" AND ").append("sect_type").append("=")
					.append(secType);
		}
		
		if(StringUtils.isNotBlank(keywords)){
			cdn.append(" AND (");
			cdn.append("name").append(" LIKE ? OR ");
			cdn.append("number").append(" LIKE ?");
			// Unlike buildSearchArgs, this search also matches rows without a number when the
			// keywords occur in the hidden label.
			if(CTApp.unknownLabel.indexOf(keywords) != -1 || CTApp.hiddenLabel.indexOf(keywords) != -1)
				cdn.append(" OR ").append("number").append(" IS NULL");// also match entries without a number
			cdn.append(")");
			String likeExp = "%"+keywords+"%";
			args = new String[]{likeExp, likeExp};
		}
		
		sb.append(cdn);
		// groupDate is already a local YYYY-MM-DD string, so strftime yields the same day key, and
		// calls made on one date collapse into one group instead of one per millisecond value.
		sb.append(" GROUP BY strftime('%Y-%m-%d', groupDate), number, sect_type");
		sb.append(" ORDER BY ").append("created_date").append(" DESC");

		SQLiteDatabase db = getReadableDatabase();

		Cursor c = db.rawQuery(sb.toString(), args);
		
		//count rows that satisfy the search conditions
		Cursor cnt = db.rawQuery("SELECT COUNT(*) FROM blocker_logs"+cdn.toString(), args);
		// resultNum counts raw rows, not groups: three calls from one number on one day add 3 here
		// but only one row to the cursor.
		if(cnt.moveToFirst())
			resultNum = cnt.getInt(0);
		cnt.close();

		return new Object[]{resultNum, c};
	}
	
	/**
	 * Reads the first profile with def = 1; returns -1 when none exists or on error.
	 */
	public long getDefaultProfileId(){
		long profileId = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = db.rawQuery("SELECT " + BaseColumns._ID +" FROM "
					+ "profiles WHERE def = 1", null);
			profileId = c.moveToFirst()?c.getLong(0):-1;
			c.close();
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return profileId;
	}
	
	/**
	 * order is appended after created_date unchanged, so it should be ASC or DESC.
	 */
	public Cursor queryRecordingsOrdered(String order){
		Cursor c = getReadableDatabase().query("recordings", recordingColumns, null, null, null, null, "created_date "+order);
		return c;
	}
	
	/**
	 * Collects column 0 of every row, skipping null and blank strings. On error it returns the
	 * strings gathered before the failure.
	 */
	public List queryNonEmptyStrings(String sql, String[] args){
		List list = new ArrayList();
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = db.rawQuery(sql, args);
			while(c.moveToNext()){
				String str = c.getString(0);
				if(StringUtils.isNotBlank(str))
					list.add(str);
			}
			c.close();
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return list;
	}
	
	/**
	 * 
	 * @param id
	 * @return true = success, false = error
	 */
	public boolean activateProfile(long id){
		// Sets status 1 on this profile only, leaving the others unchanged; false when the id
		// matches no row or on error.
		boolean result = true;
		try {
			SQLiteDatabase db = getWritableDatabase();

			ContentValues v = new ContentValues();
			v.put("status", 1);

			int num = db.update("profiles", v, BaseColumns._ID
					+ "=" + id, null);// there will only one row for a profile
			if(num <= 0)
				result = false;
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
			result = false;
		}
		
		return result;
	}
	
	public Cursor queryProfiles(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("profiles", profileColumns, null,
				null, null, null, "created_date DESC");
		return c;
	}

	public String getProfileName(long profileId) {
		// Returns null when the id is unknown or the query fails.
		String name = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = db.rawQuery("SELECT name FROM profiles WHERE "
					+ BaseColumns._ID + " = " + profileId, null);
			name = c.moveToFirst() ? c.getString(0) : null;
			c.close();
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return name;
	}

	public boolean markTableAllRead(String table) {
		// Sets read = 1 on every unread row of the named table, which must have a read column, as
		// blocker_logs and recordings do. It also returns false when nothing was unread, because
		// then no row changed.
		boolean result = true;
		try {
			SQLiteDatabase db = getWritableDatabase();

			ContentValues v = new ContentValues();
			v.put("read", 1);

			int num = db.update(table, v, "read = 0", null);
			if(num <= 0)
				result = false;
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
			result = false;
		}
		return result;
	}
	
	public Cursor queryProfile(long profileId){
		SQLiteDatabase db = getReadableDatabase();
		// At most one row, since _id is the primary key.
		Cursor c = db.query("profiles", profileColumns,
				BaseColumns._ID + "=" + profileId, null, null, null, null);
		return c;
	}
	
	public Map getProfileNameMap() {
		// LinkedHashMap keeps the query order, newest profile first, with Long ids as keys.
		Map pfs = new LinkedHashMap();
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = db.query("profiles", new String[] {
					BaseColumns._ID, "name" }, null, null, null,
					null, "created_date DESC");
			if (c.moveToFirst()) {
				int id_col = c.getColumnIndex(BaseColumns._ID);
				int name_col = c.getColumnIndex("name");

				do {
					pfs.put(c.getLong(id_col), c.getString(name_col));
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			AppLog.logException(e.getMessage(),e);
		}
		return pfs;
	}
	
	public int countUnreadRecordings(){
		int n = 0;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// read = 0 marks a recording as unread, as written by insertRecording and cleared by
			// markTableAllRead.
			String sql = "SELECT COUNT(*) FROM recordings WHERE read = 0";
			Cursor c = db.rawQuery(sql, null);
			if(c.moveToFirst()){
				n = c.getInt(0);
			}
			c.close();
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
		return n;
	}
	
	public boolean deleteProfile(long profileId){
		// Removes the profile and, only when that row existed, every number attached to it; false
		// when the id is unknown or on error.
		boolean result = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			int num = db.delete("profiles", BaseColumns._ID
					+ "=?", new String[] { String.valueOf(profileId) });

			if (num > 0)
				getReadableDatabase().delete("numbers",
						"profile_id = " + profileId, null);

			if(num <= 0)
				result = false;
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
			result = false;
		}
		return result;
	}
	
	public Cursor querySchedule(long scheduleId){
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("schedules", scheduleColumns,
				BaseColumns._ID + "=?",
				new String[] { String.valueOf(scheduleId) }, null, null, null);
		return c;
	}
	
	public Cursor queryScheduleDetails(long scheduleId) {
		SQLiteDatabase db = getReadableDatabase();
		// Details are sorted ascending by exec_order, the value stored by insertScheduleDetails.
		Cursor c = db.query("schedule_details",
				scheduleDetailColumns, "schedule_id="
						+ scheduleId, null, null, null,
				"exec_order");
		return c;
	}
	
	public boolean deleteSchedule(long scheduleId){
		// Removes the schedule and, only when that row existed, its detail rows; false when the id
		// is unknown or on error.
		boolean result = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			int num = db.delete("schedules", BaseColumns._ID
					+ "=?", new String[] { String.valueOf(scheduleId) });

			if (num > 0)
				getReadableDatabase().delete("schedule_details",
						"schedule_id = " + scheduleId, null);

			if(num <= 0)
				result = false;
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
			result = false;
		}
		
		return result;
	}
	
	public boolean deleteScheduleDetails(long scheduleId){
		// Returns true even when no detail rows existed; false only after an exception.
		boolean result = true;
		try {
			SQLiteDatabase db = getReadableDatabase();
			db.delete("schedule_details",
					"schedule_id = " + scheduleId, null);
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
			result = false;
		}
		return result;
	}
	
	public boolean deleteRecording(long recordingId){
		// false when no row had this id or on error.
		boolean success = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			int n = db.delete("recordings", BaseColumns._ID+"=?", new String[] {String.valueOf(recordingId)});
			if(n <= 0)
				success = false;
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
			success = false;
		}
		return success;
	}
	
	public Cursor queryRecording(long id){
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("recordings",
				recordingColumns, BaseColumns._ID + "=?", new String[] { String
						.valueOf(id) }, null, null, null);
		return c;
	}
}
