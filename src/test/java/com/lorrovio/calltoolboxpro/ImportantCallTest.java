/*
 * Checks the important-call path from end to end. A missed call from a listed number arms the
 * urgent alarm instead of the reminder. Each firing raises the ringer, posts notification 3,
 * starts ImportantCallService and re-arms, until the repeat count or a seen call ends it. setUp
 * lists Ann, sets a 5-minute repeat limited to 2 times, and silences the ringer so that ringer
 * changes show. fireUrgent(true) builds the armed state directly and schedules the alarm, while
 * fireUrgent(false) only fires the next one.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.ReminderTest.NUM;
import static com.lorrovio.calltoolboxpro.ReminderTest.click;
import static com.lorrovio.calltoolboxpro.ReminderTest.missedCall;
import static com.lorrovio.calltoolboxpro.ReminderTest.missedCallRow;
import static com.lorrovio.calltoolboxpro.ReminderTest.notification;
import static com.lorrovio.calltoolboxpro.ReminderTest.started;
import static com.lorrovio.calltoolboxpro.ReminderTest.text;
import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import com.lorrovio.calltoolboxpro.activity.ImportantCallActivity;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.prefs.ListPref;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ImportantCallTest {

	static final String URGENT = P + "urgentcall";

	@Before
	public void setUp() throws Exception {
		reset();
		prefs("app_enabled", true, "reminder", true, "reminder_call", true, "reminder_interval", 15,
				"important_call", true, "important_call_notify", true, "important_call_notify_rep", 5,
				"important_call_notify_times", 2, "important_call_mode", 0, "filter_contacts_enabled_important_call", true);
		ContactUtils.insertNumber(0, "Ann", NUM, 0, 1, 3);
		// Silent is the baseline. The alarm raises the ringer and must put it back.
		CTApp.getAudioManager().setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	/** The state a missed important call leaves (ImportantCallAlarmArmTask), and its alarm going off. */
	static void fireUrgent(boolean first) {
		if (first) {
			// Adds the missed, unseen call-log row that the alarm checks on each firing.
			missedCallRow(NUM, "Ann");
			prefs("important_call_alarm_count", 0, "important_call_alarm_number", NUM, "important_call_alarm_name", "Ann",
					"important_call_alarm_time", 1000L);
			AlarmScheduler.scheduleImportantCallAlarm(null, 0, 0);
		}
		// Firing the alarm and idling runs the receiver before the test inspects anything.
		shadowOf(CTApp.getAlarmManager()).fireAlarm(alarm(URGENT));
		idle();
	}

	@Test
	public void missedImportantCallArmsTheUrgentAlarmInsteadOfTheReminder() throws Exception {
		long before = System.currentTimeMillis();
		missedCall(NUM);
		// The alarm must be due 5 * 60000 + 2000 = 302000 ms after the stored last time.
		assertDue(URGENT, 5 * 60000 + 2000, before, "important_call_alarm_last_time");
		assertEquals(NUM, CTApp.getPrefString("important_call_alarm_number"));
		assertEquals("Ann", CTApp.getPrefString("important_call_alarm_name"));
		// The reminder alarm stays unarmed because the urgent alarm takes its place.
		assertFalse(AlarmScheduler.isReminderAlarmSet());
	}

	@Test
	public void missedCallFromAnotherNumberIsRememberedAsARepeatCaller() throws Exception {
		prefs("important_call_accept_rep", true);
		missedCall("5550000");
		// The number is stored at the start of the list, followed by "_" and further data.
		assertTrue(CTApp.getPrefString("important_call_repeat_nums").startsWith("5550000_"));
		assertNull(alarm(URGENT));
		// A caller that is not listed gets the ordinary reminder and no urgent alarm.
		assertTrue(AlarmScheduler.isReminderAlarmSet());
	}

	@Test
	public void urgentAlarmRingsNotifiesAndRepeatsUpToTheLimit() {
		prefs("important_call_notify_tone", "content://media/internal/audio/media/3");
		long before = System.currentTimeMillis();
		fireUrgent(true);
		AudioManager audio = CTApp.getAudioManager();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		Notification n = notification(3);
		assertEquals(CTApp.getInstance().getString(R.string.important_call_notify_msg, "Ann"), text(n));
		assertEquals(Uri.parse("content://media/internal/audio/media/3"), n.sound);
		assertEquals(ImportantCallService.class.getName(), started().getComponent().getClassName());
		assertDue(URGENT, 5 * 60000 + 2000, before, "important_call_alarm_last_time");
		// After 4 seconds on the main looper, the ringer is back to silent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

		// The second firing reaches the limit of 2, so the alarm is gone and the stored number is
		// cleared.
		fireUrgent(false);
		assertNull(alarm(URGENT));
		assertFalse(CTApp.hasPref("important_call_alarm_number"));
	}

	@Test
	public void vibrateModeAlertsWithoutTone() {
		prefs("important_call_mode", 2, "important_call_notify_tone", "content://media/internal/audio/media/3");
		fireUrgent(true);
		// Mode 2 switches the ringer to vibrate, and the notification carries no sound even though
		// a tone is set.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, CTApp.getAudioManager().getRingerMode());
		assertNull(notification(3).sound);
	}

	@Test
	public void urgentAlarmStopsOnceTheCallIsSeen() {
		fireUrgent(true);
		// Marking the call-log row as seen, with new set to 0, makes the next firing cancel the
		// notification and stop re-arming.
		update("content://call_log/calls", "new", 0);
		fireUrgent(false);
		assertNull(notification(3));
		assertNull(alarm(URGENT));
		assertFalse(CTApp.hasPref("important_call_alarm_number"));
	}

	@Test
	public void serviceClearsTheAlertOnceTheCallIsSeen() throws Exception {
		fireUrgent(true);
		// The service runs from the intent the alarm started, so it sees the same extras.
		ServiceController<ImportantCallService> service = Robolectric.buildService(ImportantCallService.class, started()).create().startCommand(0, 1);
		update("content://call_log/calls", "new", 0);
		settle();
		assertNull(notification(3));
		// Once the call is seen, the service clears notification 3 and stops itself.
		assertEquals(ImportantCallService.class.getName(), shadowOf(CTApp.getInstance()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}

	@Test
	public void settingsStoreToneAndModeAndReArmOnANewInterval() throws Exception {
		ImportantCallActivity activity = Robolectric.buildActivity(ImportantCallActivity.class).setup().get();
		CTPreferenceFragment tab = (CTPreferenceFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
		click(tab, "important_call_notify_tone");
		// The tone preference opens the ringtone picker, and the picked URI comes back as an
		// activity result.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/5");
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone.toString(), CTApp.getPrefString("important_call_notify_tone"));

		// What the list's dialog does on a pick: the preference's own change listener.
		ListPref mode = (ListPref) tab.findPreference("important_call_mode_i");
		// mode 2 disables the volume preference, and mode 1 enables it again.
		mode.onPreferenceChange(mode, "2");
		assertEquals(2, CTApp.getPrefInt("important_call_mode"));
		assertFalse(tab.findPreference("important_call_vol").isEnabled());
		mode.onPreferenceChange(mode, "1");
		assertTrue(tab.findPreference("important_call_vol").isEnabled());

		// Arms the alarm once so that a last time is stored for the re-arm to work from.
		AlarmScheduler.scheduleImportantCallAlarm(null, 5 * 60000, 0);
		long last = CTApp.getPrefLong("important_call_alarm_last_time");
		ListPref rep = (ListPref) tab.findPreference("important_call_notify_rep_i");
		rep.onPreferenceChange(rep, "10");
		settle();
		// Changing the repeat to 10 re-arms from the same last time: last + 600000 + 2000.
		assertEquals(last + 10 * 60000 + 2000, alarm(URGENT).triggerAtTime);
	}
}
