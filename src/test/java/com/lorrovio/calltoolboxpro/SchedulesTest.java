/*
 * Exercises the scheduler from the first-run state with the scheduler pref on. Schedules are
 * written straight into the database or through ScheduleEditActivity's preferences. The list
 * screen and the main screen's toggle are driven with taps, and alarms are fired through
 * ShadowAlarmManager. Alarms are keyed TASK plus the schedule id, plus "_" and a Calendar day for
 * each weekly day; a schedule with no days gets one unsuffixed alarm. After firing, tests check
 * the phone state the schedule's details set (ringer, volume, Wi-Fi, Bluetooth, prefs) and the
 * schedule's status column.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lorrovio.calltoolboxpro.activity.MainActivity;
import com.lorrovio.calltoolboxpro.activity.ScheduleEditActivity;
import com.lorrovio.calltoolboxpro.activity.SchedulesListActivity;
import com.lorrovio.calltoolboxpro.prefs.TogglePref;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Schedules list, editor, alarm receiver and the main screen's scheduler toggle (issue 11, jobs 2-4). */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {
	/**
	 * Alarm key prefix, followed by the schedule id and optionally "_" and a Calendar day.
	 */
	static final String TASK = P + "scheduleTask_";
	/**
	 * Intent extra carrying the id of the schedule to edit; the list leaves it out for a new
	 * schedule.
	 */
	static final String EDIT_ID = "com.lorrovio.calltoolboxpro.schedules_list_extra_edit_id";
	CallToolboxDatabase db;
	/**
	 * Set by openEditor and used by tap, pick and checked.
	 */
	ScheduleEditActivity editor;

	@Before
	public void setUp() throws Exception {
		firstLaunch();
		db = CallToolboxDatabase.getInstance(CTApp.getInstance());
		CTApp.putBooleanAndCommit("scheduler", true);
	}

	/** The alarm goes off as AlarmManager fires it. */
	static void fire(ScheduledAlarm a) {
		shadowOf(CTApp.getAlarmManager()).fireAlarm(a);
		idle();
	}

	/**
	 * Column 4 of the schedule row is its on/off status: 1 on, 0 off.
	 */
	static int status(CallToolboxDatabase db, long id) {
		Cursor c = db.querySchedule(id);
		c.moveToFirst();
		int s = c.getInt(4);
		c.close();
		return s;
	}

	/**
	 * Lays the list out so rows exist, then returns the row view titled title, or null if none. A
	 * schedule without a name is titled by its time.
	 */
	static View row(ListView list, String title) {
		idle();
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (title.equals(text(list.getChildAt(i), R.id.item_title))) return list.getChildAt(i);
		}
		return null;
	}

	/**
	 * Joins the text of every bold span in the row's summary, e.g. "Monday Wednesday" for days 2
	 * and 4.
	 */
	static String bold(View row) {
		Spanned s = (Spanned) ((android.widget.TextView) row.findViewById(R.id.item_sum)).getText();
		StringBuilder sb = new StringBuilder();
		for (StyleSpan span : s.getSpans(0, s.length(), StyleSpan.class)) sb.append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span))).append(' ');
		return sb.toString().trim();
	}

	ScheduleEditActivity openEditor(long id) {
		Intent intent = new Intent(CTApp.getInstance(), ScheduleEditActivity.class);
		// Only a positive id is passed, so openEditor(-1) opens an empty editor for a new
		// schedule.
		if (id > 0) intent.putExtra(EDIT_ID, id);
		return editor = Robolectric.buildActivity(ScheduleEditActivity.class, intent).setup().get();
	}

	void tap(String key) {
		clickPref(editor.getPreferenceScreen(), key);
	}

	/** Taps the preference and picks the entries at the given indexes of the list it shows. */
	void pick(String key, int... items) {
		tap(key);
		for (int i : items) shadowOf(dialog()).clickOnItem(i);
		if (items.length > 1) press(DialogInterface.BUTTON_POSITIVE);
		idle();
	}

	boolean checked(String key) {
		return ((CheckBoxPreference) editor.findPreference(key)).isChecked();
	}

	Cursor details(long id) {
		return db.queryScheduleDetails(id);
	}

	/**
	 * Writes each detail row as column 1, then columns 2 and 3 as ints: key/a=b, separated by
	 * spaces.
	 */
	static String rows(Cursor c) {
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(c.getString(1)).append('/').append(c.getInt(2)).append('=').append(c.getInt(3)).append(' ');
		c.close();
		return sb.toString().trim();
	}

	@Test
	public void listShowsDaysTimeAndBoxAndSavesTheBoxesOnPause() {
		// Days are Calendar DAY_OF_WEEK values joined by "_": 2 is Monday, 4 is Wednesday. The 1
		// is the on status.
		long work = db.insertSchedule("Work", "2_4", null, 1, "08:30");
		// No name and no days: the row is titled by its time and gets one unsuffixed alarm.
		long night = db.insertSchedule(null, null, null, 0, "22:00");
		Utils.rescheduleSchedulerAlarms();
		assertNotNull(alarm(TASK + work + "_2"));
		ActivityController<SchedulesListActivity> c = Robolectric.buildActivity(SchedulesListActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.contactsList);

		assertEquals("2 schedules", text(c.get().getWindow().getDecorView(), R.id.contact_count));
		View w = row(list, "Work");
		assertEquals("08:30", text(w, R.id.item_time));
		assertEquals("Monday Wednesday", bold(w));
		assertTrue(((CheckBox) w.findViewById(R.id.item_checkbox)).isChecked());
		View n = row(list, "22:00");
		assertFalse(((CheckBox) n.findViewById(R.id.item_checkbox)).isChecked());

		// Clicking the boxes only changes the view; the new states are saved when the activity
		// pauses.
		w.findViewById(R.id.item_checkbox).performClick();
		n.findViewById(R.id.item_checkbox).performClick();
		c.pause();
		settle();
		assertEquals(0, status(db, work));
		assertEquals(1, status(db, night));
		assertNull(alarm(TASK + work + "_2"));
		assertNull(alarm(TASK + work + "_4"));
		// Work is now off and its day alarms are gone, while Night is on and armed.
		assertNotNull(alarm(TASK + night));
	}

	@Test
	public void listAddsEditsAndDeletesWithConfirmation() {
		long work = db.insertSchedule("Work", "2_4", null, 1, "08:30");
		Utils.rescheduleSchedulerAlarms();
		SchedulesListActivity activity = Robolectric.buildActivity(SchedulesListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.contactsList);

		clickMenu(activity, "Add");
		IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ScheduleEditActivity.class.getName(), add.intent.getComponent().getClassName());
		// Add starts the editor with no id extra.
		assertEquals(-1L, add.intent.getLongExtra(EDIT_ID, -1L));

		shadowOf(list).performItemClick(0);
		// Tapping a row opens its actions: 0 edits with request code 1, 1 deletes.
		shadowOf(dialog()).clickOnItem(0);
		IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, edit.requestCode);
		assertEquals(work, edit.intent.getLongExtra(EDIT_ID, -1L));

		db.insertSchedule("Gym", "3", null, 1, "07:00");
		// Gym is inserted behind the screen's back, and the add result makes the list reload and
		// show it.
		shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, null);
		assertNotNull(row(list, "Gym"));

		// Gym may now come before Work, so the position is taken from the Work row's view.
		shadowOf(list).performItemClick(list.getPositionForView(row(list, "Work")));
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("Confirm delete", shadowOf(dialog()).getTitle().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Schedule deleted.", ShadowToast.getTextOfLatestToast());
		assertNull(row(list, "Work"));
		assertNull(alarm(TASK + work + "_2"));
		assertNull(alarm(TASK + work + "_4"));
	}

	@Test
	public void editorSavesScheduleAndArmsAWeeklyAlarmPerDay() {
		openEditor(-1);
		tap("schedule_name");
		((EditTextPreference) editor.findPreference("schedule_name")).getEditText().setText("Work");
		press(DialogInterface.BUTTON_POSITIVE);
		// Indexes 1 and 3 are stored as days 2 and 4, as the row check below shows.
		pick("schedule_repeats", 1, 3);
		// Ticking the profile box and then picking entry 0 links the default profile.
		tap("schedule_acprofile");
		pick("schedule_profile", 0);
		tap("silent_mode");
		// Ticking vibration_mode unticks silent_mode; only vibration is saved.
		tap("vibration_mode");
		assertFalse(checked("silent_mode"));
		pick("wifi", 2);
		clickMenu(editor, "Save");

		assertEquals("Schedule saved.", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
		Cursor c = db.querySchedules(null);
		assertTrue(c.moveToFirst());
		long id = c.getLong(0);
		assertEquals("Work", c.getString(1));
		assertEquals("2_4", c.getString(2));
		assertEquals(db.getDefaultProfileId(), c.getLong(5));
		c.close();
		assertEquals("vibration_mode/0=1 wifi/0=0", rows(details(id)));
		for (String day : new String[] { "2", "4" }) {
			ScheduledAlarm a = alarm(TASK + id + "_" + day);
			// Each weekly alarm repeats every 7 days and first fires on its own weekday.
			assertEquals(AlarmManager.INTERVAL_DAY * 7, a.interval);
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(a.triggerAtTime);
			assertEquals(Integer.parseInt(day), at.get(Calendar.DAY_OF_WEEK));
		}
	}

	@Test
	public void editorSaveChecksAndUpLeavesWithoutSaving() {
		openEditor(-1);
		tap("schedule_acprofile");
		// With the profile box ticked and no profile picked, Save is refused and the editor stays
		// open.
		clickMenu(editor, "Save");
		assertEquals("Please choose a profile.", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());

		pick("schedule_profile", 0);
		// Unticking the box after picking a profile saves the schedule with no profile linked.
		tap("schedule_acprofile");
		pick("schedule_recorder", 1);
		clickMenu(editor, "Save");
		Cursor c = db.querySchedules(null);
		assertTrue(c.moveToFirst());
		assertTrue("an unticked profile box links no profile", c.isNull(5));
		assertEquals("recorder/1=1", rows(details(c.getLong(0))));
		c.close();

		openEditor(-1);
		pick("schedule_blocker", 2);
		// Up leaves without saving, so the table still holds a single schedule.
		shadowOf(editor).clickMenuItem(android.R.id.home);
		assertTrue(editor.isFinishing());
		assertEquals(1, db.querySchedules(null).getCount());
	}

	@Test
	public void editorReloadsTheScheduleAndReArmsChangedDays() {
		long id = db.insertSchedule("Night", null, null, 1, "22:00");
		Utils.rescheduleSchedulerAlarms();
		assertNotNull(alarm(TASK + id));

		openEditor(id);
		assertEquals("Night", editor.findPreference("schedule_name").getSummary());
		// Ticking turn-app-off disables the recorder preference, and the reload keeps it disabled.
		tap("schedule_app_enabled");
		assertFalse(editor.findPreference("schedule_recorder").isEnabled());
		// Indexes 6 and 7 become days 7 and 1, as the alarms below show: the last entry maps to
		// Calendar's Sunday.
		pick("schedule_repeats", 6, 7);
		clickMenu(editor, "Save");
		assertEquals("Schedule updated.", ShadowToast.getTextOfLatestToast());
		assertEquals("app_enabled/1=0", rows(details(id)));
		// Adding days removes the unsuffixed one-off alarm.
		assertNull(alarm(TASK + id));
		assertNotNull(alarm(TASK + id + "_7"));
		assertNotNull(alarm(TASK + id + "_1"));

		openEditor(id);
		assertTrue("turn app off reloads ticked", checked("schedule_app_enabled"));
		assertFalse(editor.findPreference("schedule_recorder").isEnabled());
	}

	@Test
	public void alarmWaitsForIdleThenAppliesProfileAndSettingsAndEndsAOneOff() {
		long def = db.getDefaultProfileId();
		CTApp.putBooleanAndCommit("blocker", true);
		long id = db.insertSchedule("Night", null, def, 1, "22:00");
		db.insertScheduleDetails(id, Arrays.asList("recorder"), Arrays.asList(0), Arrays.asList(1), 1);
		db.insertScheduleDetails(id, Arrays.asList("vibration_mode", "wifi", "bluetooth", "silent_notif"), Arrays.asList(1, 2, 3, 4), Arrays.asList(1, 0, 1, 1), 0);
		Utils.rescheduleSchedulerAlarms();
		AudioManager audio = CTApp.getAudioManager();
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		CTApp.getWifiManager().setWifiEnabled(true);
		shadowOf(CTApp.getBluetoothAdapter()).setEnabled(false);
		// The line is off-hook, so the fired schedule changes nothing yet.
		shadowOf(CTApp.getTelephonyManager()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

		fire(alarm(TASK + id));
		assertTrue("nothing changes during a call", CTApp.getBoolean("blocker"));
		shadowOf(CTApp.getTelephonyManager()).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Five seconds after the call ends, the held-back schedule is applied.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		assertFalse(CTApp.getBoolean("blocker"));
		assertTrue(CTApp.getBoolean("recorder"));
		// vibration_mode sets the vibrate ringer and silent_notif takes notification volume to 0.
		// Wi-Fi goes off and Bluetooth comes on, as the detail values ask.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertFalse(CTApp.getWifiManager().isWifiEnabled());
		assertTrue(CTApp.getBluetoothAdapter().isEnabled());
		// A schedule with no days runs once, so firing it turns its status to 0.
		assertEquals(0, status(db, id));
	}

	/** Taps the toggle button on the main screen's scheduler row. */
	static void flip(MainActivity main) {
		ListView list = main.getListView();
		// A fixed 4000-pixel height makes the main list create rows down to the scheduler row
		// before the toggle is looked up.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		((TogglePref) main.findPreference("scheduler")).getToggleButton().performClick();
	}

	@Test
	public void mainToggleArmsWeeklyAlarmsThatKeepFiringAndCancelsThem() {
		CTApp.putBooleanAndCommit("scheduler", false);
		long id = db.insertSchedule("Gym", "3", null, 1, "07:00");
		db.insertScheduleDetails(id, Arrays.asList("silent_mode"), Arrays.asList(0), Arrays.asList(1), 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		flip(main);
		settle();
		ScheduledAlarm a = alarm(TASK + id + "_3");
		assertEquals(AlarmManager.INTERVAL_DAY * 7, a.interval);
		AudioManager audio = CTApp.getAudioManager();
		// Firing twice, with the ringer reset each time, shows the weekly alarm is still there and
		// applies again.
		for (int week = 0; week < 2; week++) {
			audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			fire(alarm(TASK + id + "_3"));
			assertEquals("week " + week, AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		}
		// Unlike a one-off, a weekly schedule stays on after firing.
		assertEquals(1, status(db, id));

		// A second tap turns the scheduler off and cancels the day alarm.
		flip(main);
		settle();
		assertNull(alarm(TASK + id + "_3"));
	}
}
