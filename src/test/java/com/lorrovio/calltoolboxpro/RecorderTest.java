/*
 * Runs the call recorder's paths under Robolectric. The phone() helper feeds call states (1
 * ringing, 2 off-hook, 0 idle, as in TelephonyManager), and RecordService's static isReady,
 * isRecording and isRunning flags are read after each step. Once a call ends, the tests check the
 * single file in the recorder directory, its row in the recordings table, notification 6 and the
 * clean-up alarm. setUp resets the app and turns on the app, the recorder and its notification.
 * Each test then adds the mode it covers: automatic start, the record button or the contact
 * filter.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ToggleButton;

import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: a call is recorded through RecordService and AudioRecorder, and old recordings are cleaned up. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	/**
	 * The app instance returned by reset(), used to read started services and send broadcasts.
	 */
	private CTApp app;
	private CallToolboxDatabase db;

	@Before
	public void setUp() throws Exception {
		app = reset();
		db = CallToolboxDatabase.getInstance(app);
		prefs("app_enabled", true, "recorder", true, "recorder_notif", true);
	}

	/** RecordService, started by the app on its pool or on a tap, runs as the system runs it. */
	private void runRecordService() {
		// Takes the most recently started service and first asserts it is RecordService. A start
		// of another service then fails here rather than later.
		List<Intent> started = shadowOf(app).getAllStartedServices();
		Intent last = started.get(started.size() - 1);
		assertEquals(RecordService.class.getName(), last.getComponent().getClassName());
		run(last);
	}

	/**
	 * The clause is concatenated into the SQL, so callers pass fixed text only; "1" counts every
	 * row.
	 */
	private int count(String where) {
		return db.queryCount("SELECT COUNT(*) FROM recordings WHERE " + where, null);
	}

	@Test
	public void recordsACallAndTheAlarmCleansOldRecordings() throws Exception {
		CTApp.putBooleanAndCommit("recorder_auto", true);
		CTApp.putIntAndCommit("recorder_autoclean", 30);
		// Ringing arms the service (isReady); off-hook with recorder_auto starts recording; idle
		// ends the session.
		phone(1, "555-0100");
		assertTrue(RecordService.isReady);
		phone(2, "555-0100");
		assertTrue(RecordService.isRecording);
		phone(0, "555-0100");
		assertFalse(RecordService.isRunning);

		String[] files = new File(Utils.getStorageDirectory("recorder")).list();
		assertEquals(1, files.length);
		// Six numeric date-time fields, then the caller's digits with the dash removed, then the
		// direction.
		assertTrue(files[0], files[0].matches("\\d{4}(_\\d\\d){5}_5550100_In\\.3gp"));
		Cursor row = db.queryRecordings(null);
		assertTrue(row.moveToFirst());
		// Column 2 holds the digits, column 3 the direction (1 here for incoming, 0 for the
		// outgoing test), column 6 the file name.
		assertEquals("5550100", row.getString(2));
		assertEquals(1, row.getInt(3));
		assertEquals(files[0], row.getString(6));
		Notification notification = shadowOf(CTApp.getNotificationManager()).getNotification(6);
		assertEquals("New recording", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertTrue(open.getBooleanExtra("com.lorrovio.calltoolboxpro.Recorder.notif", false));

		// The session's end armed the clean-up at 1 am (the local clock has no DST, see TestSupport); when it fires,
		// an old recording goes (the rule's cases: RecordingsScreenTest).
		new File(Utils.getStorageDirectory("recorder"), "old.3gp").createNewFile();
		// The timestamp is 40 days back, past the 30-day limit set above. 40 * 86400000 =
		// 3,456,000,000 exceeds the int range, hence the long literal.
		db.insertRecording(null, "5550199", 1, "old.3gp", 1000, 0, System.currentTimeMillis() - 40 * 86400000L, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarm(P + "alarmre.cleanRec");
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(1, at.get(Calendar.HOUR_OF_DAY));
		shadowOf(CTApp.getAlarmManager()).fireAlarm(alarm);
		idle();
		assertEquals(0, count("file_name = 'old.3gp'"));
		assertFalse(new File(Utils.getStorageDirectory("recorder"), "old.3gp").exists());
		// Only the recording just made is left.
		assertEquals(1, count("1"));
	}

	@Test
	public void recordsAnOutgoingCallAfterTheDelayedStart() throws Exception {
		CTApp.putBooleanAndCommit("recorder_auto", true);
		// The outgoing-call broadcast supplies the number before the line goes off-hook.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "555-0100"));
		phone(2, "555-0100");
		// For an outgoing call nothing records at off-hook; the start is delayed.
		assertFalse(RecordService.isRecording);
		// RecordStartTask runs on the app's thread pool, 3 s later.
		settle();
		runRecordService();
		assertTrue(RecordService.isRecording);
		phone(0, "555-0100");
		assertFalse(RecordService.isRunning);
		Cursor row = db.queryRecordings(null);
		assertTrue(row.moveToFirst());
		assertEquals(0, row.getInt(3));
		assertTrue(row.getString(6).endsWith("_5550100_Out.3gp"));
	}

	@Test
	public void theRecordButtonStartsAndStopsTheRecording() {
		CTApp.putBooleanAndCommit("recorder_control", true);
		phone(1, "555-0100");
		phone(2, "555-0100");
		// With recorder_control and no recorder_auto, off-hook shows the control dialog instead of
		// recording.
		assertFalse(RecordService.isRecording);
		ToggleButton button = (ToggleButton) ShadowDialog.getLatestDialog().findViewById(R.id.recBtn);
		assertTrue(button.isShown());
		button.performClick();
		runRecordService();
		assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
		assertTrue(RecordService.isRecording);
		button.performClick();
		assertEquals("Recording stopped", ShadowToast.getTextOfLatestToast());
		// The second click only stops the recording. Stopping the started services is what lets
		// isRunning read false.
		stopServices();
		assertFalse(RecordService.isRunning);
		assertEquals(1, count("1"));
	}

	@Test
	public void aCallerTheFilterKeepsOutIsNotRecorded() {
		CTApp.putBooleanAndCommit("recorder_auto", true);
		// The recorder's contact filter is on, and no contact lets this caller through.
		// MainService still runs, but RecordService is never started.
		CTApp.putBooleanAndCommit("filter_contacts_enabled_recorder", true);
		phone(1, "555-0100");
		phone(2, "555-0100");
		assertTrue(MainService.isRunning());
		assertFalse(RecordService.isRunning);
	}
}
