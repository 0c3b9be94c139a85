package com.lorrovio.calltoolboxpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ToggleButton;

import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: a call is recorded through RecordService and AudioRecorder, and old recordings are cleaned up. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	private CTApp app;
	private CallToolboxDatabase db;
	private ServiceController<MainService> main;
	private ServiceController<RecordService> rec;

	@Before
	public void setUp() {
		app = (CTApp) RuntimeEnvironment.getApplication();
		db = CallToolboxDatabase.getInstance(app);
		db.getWritableDatabase().delete("recordings", null, null);
		CTApp.putBooleanAndCommit("app_enabled", true);
		CTApp.putBooleanAndCommit("recorder", true);
		CTApp.putBooleanAndCommit("recorder_notif", true);
	}

	@After
	public void tearDown() {
		shadowOf(CTApp.getTelephonyManager()).setCallState(0, null);
		if (rec != null) rec.destroy();
		if (main != null) main.destroy();
	}

	/** The phone's PHONE_STATE broadcast from 555-0100; runs the services the app starts on it. */
	private void phoneState(int state, String extra) {
		shadowOf(CTApp.getTelephonyManager()).setCallState(state, "555-0100");
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, extra);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "555-0100");
		app.sendBroadcast(intent);
		runStartedServices();
	}

	private void runStartedServices() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(MainService.class.getName())) {
				if (main == null) main = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
			} else if (rec == null) {
				rec = Robolectric.buildService(RecordService.class, started).create().startCommand(0, 1);
			} else {
				rec.withIntent(started).startCommand(0, 2);
			}
		}
	}

	/** The system stops RecordService when the app asks it to. */
	private void stopRecordService() {
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(RecordService.class.getName(), stopped.getComponent().getClassName());
		rec.destroy();
		rec = null;
	}

	private long rec(String file, int daysAgo, int lock) throws Exception {
		new File(Utils.getRecordingDirectory("recorder"), file).createNewFile();
		db.insertRecording(null, "5550199", 1, file, 1000, lock, System.currentTimeMillis() - daysAgo * 86400000L, 1);
		return db.queryCount("SELECT MAX(_id) FROM recordings", null);
	}

	private int count(String where) {
		return db.queryCount("SELECT COUNT(*) FROM recordings WHERE " + where, null);
	}

	@Test
	public void recordsACallAndTheAlarmCleansOldRecordings() throws Exception {
		CTApp.putBooleanAndCommit("recorder_auto", true);
		CTApp.putIntAndCommit("recorder_autoclean", 30);
		phoneState(1, TelephonyManager.EXTRA_STATE_RINGING);
		assertTrue(RecordService.isReady);
		phoneState(2, TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertTrue(RecordService.isRecording);
		phoneState(0, TelephonyManager.EXTRA_STATE_IDLE);
		stopRecordService();

		String[] files = new File(Utils.getRecordingDirectory("recorder")).list();
		assertEquals(1, files.length);
		assertTrue(files[0], files[0].matches("\\d{4}(_\\d\\d){5}_5550100_In\\.3gp"));
		Cursor row = db.queryRecordings(null);
		assertTrue(row.moveToFirst());
		assertEquals("5550100", row.getString(2));
		assertEquals(1, row.getInt(3));
		assertEquals(files[0], row.getString(6));
		Notification notification = shadowOf(CTApp.getNotificationManager()).getNotification(6);
		assertEquals("New recording", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertTrue(open.getBooleanExtra("com.lorrovio.calltoolboxpro.Recorder.notif", false));

		// The session's end arms the clean-up at 1 am; when it fires, old unlocked recordings go.
		long old = rec("2024_01_01_10_00_00_5550199_In.3gp", 40, 0);
		long locked = rec("2024_01_02_10_00_00_5550199_In_Lock.3gp", 40, 1);
		main.destroy();
		main = null;
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(CTApp.getAlarmManager()).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(1, at.get(Calendar.HOUR_OF_DAY));
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, count("_id = " + old));
		assertFalse(new File(Utils.getRecordingDirectory("recorder"), "2024_01_01_10_00_00_5550199_In.3gp").exists());
		assertEquals(1, count("_id = " + locked));
		assertEquals(2, count("1"));
	}

	@Test
	public void recordsAnOutgoingCallAfterTheDelayedStart() throws Exception {
		CTApp.putBooleanAndCommit("recorder_auto", true);
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "555-0100"));
		phoneState(2, TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertNull(rec);
		// RecordStartTask runs on the app's thread pool.
		for (int i = 0; i < 1000 && shadowOf(app).peekNextStartedService() == null; i++) Thread.sleep(10);
		runStartedServices();
		assertTrue(RecordService.isRecording);
		phoneState(0, TelephonyManager.EXTRA_STATE_IDLE);
		stopRecordService();
		Cursor row = db.queryRecordings(null);
		assertTrue(row.moveToFirst());
		assertEquals(0, row.getInt(3));
		assertTrue(row.getString(6).endsWith("_5550100_Out.3gp"));
	}

	@Test
	public void theRecordButtonStartsAndStopsTheRecording() {
		CTApp.putBooleanAndCommit("recorder_control", true);
		phoneState(1, TelephonyManager.EXTRA_STATE_RINGING);
		phoneState(2, TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertFalse(RecordService.isRecording);
		ToggleButton button = (ToggleButton) ShadowDialog.getLatestDialog().findViewById(R.id.recBtn);
		assertTrue(button.isShown());
		button.performClick();
		runStartedServices();
		assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
		assertTrue(RecordService.isRecording);
		button.performClick();
		assertEquals("Recording stopped", ShadowToast.getTextOfLatestToast());
		stopRecordService();
		assertEquals(1, count("1"));
	}

	@Test
	public void aCallerTheFilterKeepsOutIsNotRecorded() {
		CTApp.putBooleanAndCommit("recorder_auto", true);
		CTApp.putBooleanAndCommit("filter_contacts_enabled_recorder", true);
		phoneState(1, TelephonyManager.EXTRA_STATE_RINGING);
		phoneState(2, TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertNotNull(main);
		assertNull(rec);
	}
}
