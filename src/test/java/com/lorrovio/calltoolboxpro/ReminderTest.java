/*
 * Covers the reminder for missed calls and unread SMS. Tests put rows into the call log and SMS
 * providers, or play a call through CallMonitor, then fire the reminder alarm through
 * ShadowAlarmManager. They check notification 4, the next alarm time, the unlock or screen-on
 * popup, the SMS auto-reply and ReminderActivity's preference tabs. setUp turns the reminder on
 * for calls and SMS at a 15-minute interval with the popup off; tests switch other prefs with
 * prefs(). Provider rows are always written before the alarm fires, since what the reminder shows
 * is read from them at that moment.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrovio.calltoolboxpro.activity.ReminderActivity;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Digits only, as the providers and the notification text hold it.
	 */
	static final String NUM = "5551234";
	/**
	 * Key by which alarm() finds the reminder alarm.
	 */
	static final String REMINDER = P + "alarmre.reminderNotif";

	static void missedCallRow(String number, String name) {
		// Type 3 is CallLog.Calls.MISSED_TYPE, and new = 1 marks the call as not yet seen.
		insert("content://call_log/calls", "number", number, "name", name, "type", 3, "new", 1, "date", System.currentTimeMillis());
	}

	static void smsRow(String number, long age) {
		// The date is age ms before now. A negative age dates the row in the future, which the
		// filter test uses.
		insert("content://sms/inbox", "address", number, "date", System.currentTimeMillis() - age, "body", "hi");
	}

	/** A call that rings for 21 s and ends unanswered, as the phone reports it. */
	static void missedCall(String number) {
		phone(1, number);
		// Moving the start back 21 s makes the call look as if it rang for 21 s. The log row is
		// written before the idle state so the monitor finds it when the call ends.
		CallMonitor.getInstance().callStartTime -= 21000;
		missedCallRow(number, null);
		phone(0, null);
	}

	static Intent started() {
		// Each call takes the next started service from the shadow's queue, so a second call
		// returns a different intent.
		return shadowOf(CTApp.getInstance()).getNextStartedService();
	}

	/** The reminder alarm goes off as AlarmManager sends it. */
	static void fireReminder() {
		// Arms the alarm first so alarm() has one to find and fire, whether or not one was set
		// before.
		AlarmScheduler.scheduleReminderAlarm(0, true, 0);
		shadowOf(CTApp.getAlarmManager()).fireAlarm(alarm(REMINDER));
		idle();
	}

	static Notification notification(int id) {
		return shadowOf(CTApp.getNotificationManager()).getNotification(id);
	}

	static String text(Notification n) {
		// String.valueOf turns a missing text into "null", so a failing assertion shows a value
		// instead of throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Before
	public void setUp() throws Exception {
		reset();
		prefs("app_enabled", true, "reminder", true, "reminder_call", true, "reminder_sms", true, "reminder_interval", 15,
				"reminder_popup", false);
	}

	@Test
	public void missedCallArmsTheReminderAndRepliesBySms() throws Exception {
		prefs("reminder_call_reply", true, "reminder_call_reply_msg", "Busy, I'll call back");
		long before = System.currentTimeMillis();
		missedCall(NUM);
		// Expects the next reminder at the interval plus 2 s: 15 × 60000 + 2000 = 902000 ms after
		// the time noted before the call, as stored in reminder_alarm_last_time.
		assertDue(REMINDER, 15 * 60000 + 2000, before, "reminder_alarm_last_time");
		assertEquals(NUM, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Busy, I'll call back", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void unreadSmsArmsTheReminder() {
		smsRow("5550123", 0);
		long before = System.currentTimeMillis();
		sms("5550123", "How are you?");
		assertDue(REMINDER, 15 * 60000 + 2000, before, "reminder_alarm_last_time");
	}

	@Test
	public void reminderAlarmShowsTheNotificationAndArmsTheNextOne() throws Exception {
		prefs("reminder_screen", true, "reminder_call_tone", "content://media/internal/audio/media/7",
				"reminder_call_led", "Orange", "reminder_call_vibr", 2);
		// An SMS one minute old from another number, so the notification counts both kinds.
		smsRow("5559999", 60000);
		missedCallRow(NUM, null);
		long before = System.currentTimeMillis();
		fireReminder();
		Notification n = notification(4);
		// The missed call is listed under its number, and the SMS from the other number falls
		// under "others".
		assertEquals(NUM + "(1 missed call), others(1 SMS)", text(n));
		assertEquals(Uri.parse("content://media/internal/audio/media/7"), n.sound);
		// The LED name "Orange" becomes rgb(255, 165, 0).
		assertEquals(Color.rgb(255, 165, 0), n.ledARGB);
		// Vibration setting 2 gives this pattern: no delay, 200 ms on, 120 ms off, 200 ms on.
		assertArrayEquals(new long[] {0, 200, 120, 200}, n.vibrate);
		assertTrue(PhoneControl.getWakeUpWakeLock().isHeld());
		assertEquals(ReminderService.class.getName(), started().getComponent().getClassName());
		assertDue(REMINDER, 15 * 60000 + 2000, before, "reminder_alarm_last_time");

		// Dismissing the notification sends its delete intent, which stops ReminderService.
		n.deleteIntent.send();
		idle();
		assertFalse(ReminderService.running);
	}

	/** Quiet hours around the local clock's midday (TestSupport), so the window never wraps past midnight. */
	@Test
	public void reminderWaitsOutQuietHoursAndACall() {
		// The window 11:00 to 13:00 holds the test clock's midday time, so the fire below falls
		// inside it.
		prefs("reminder_quiet", true, "reminder_quiet_start", "11:00", "reminder_quiet_end", "13:00");
		missedCallRow(NUM, null);
		fireReminder();
		assertNull(notification(4));
		Calendar end = Calendar.getInstance();
		end.set(Calendar.HOUR_OF_DAY, 13);
		end.set(Calendar.MINUTE, 0);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);
		// Instead of notifying, the alarm moves to the last millisecond of the window's end minute
		// (13:00:59.999), plus the same 2 s.
		assertEquals(end.getTimeInMillis() + 2000, alarm(REMINDER).triggerAtTime);

		prefs("reminder_quiet", false);
		// With quiet hours off, an off-hook line still holds the notification back.
		shadowOf(CTApp.getTelephonyManager()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		fireReminder();
		assertNull(notification(4));
		shadowOf(CTApp.getTelephonyManager()).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Once the call ends, the reminder shows within 4 s without another alarm.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(NUM + "(1 missed call)", text(notification(4)));
	}

	@Test
	public void reminderFilterRemindsOfItsOwnSectionOnly() {
		prefs("filter_contacts_enabled_reminder", true, "reminder_sms_tone", "content://media/internal/audio/media/8");
		// Ann's number is entered through ContactUtils so the reminder filter has an entry for
		// NUM.
		ContactUtils.insertNumber(0, "Ann", NUM, 0, 1, 6);
		missedCallRow(NUM, "Ann");
		smsRow(NUM, -1000);
		missedCallRow("5550000", null);
		fireReminder();
		Notification n = notification(4);
		// Ann's call and her SMS are grouped under her name; the other number's call goes under
		// "others". The sound is the SMS tone.
		assertEquals("Ann(1 missed call, 1 SMS), others(1 missed call)", text(n));
		assertEquals(Uri.parse("content://media/internal/audio/media/8"), n.sound);
	}

	@Test
	public void reminderServiceClearsTheReminderOnceEverythingIsSeen() throws Exception {
		smsRow("5559999", 60000);
		missedCallRow(NUM, null);
		fireReminder();
		// Builds the service from the intent the alarm started and runs its start command, so its
		// observers are live.
		ServiceController<ReminderService> service = Robolectric.buildService(ReminderService.class, started()).create().startCommand(0, 1);
		update("content://call_log/calls", "new", 0);
		// Once the calls are marked seen, the notification drops to the SMS alone and the alarm
		// stays set.
		settle();
		assertEquals("5559999(1 SMS)", text(notification(4)));
		assertTrue(AlarmScheduler.isReminderAlarmSet());

		update("content://sms", "read", 1);
		// With everything read, the service removes the notification, cancels the alarm and stops
		// itself.
		settle();
		assertNull(notification(4));
		assertFalse(AlarmScheduler.isReminderAlarmSet());
		assertFalse(ReminderService.running);
		assertEquals(ReminderService.class.getName(), shadowOf(CTApp.getInstance()).getNextStoppedService().getComponent().getClassName());
		// stopSelf does not destroy a Robolectric-built service, so the test destroys it.
		service.destroy();
	}

	@Test
	public void popupOnUnlockShowsTheCallerAndCallsBack() throws Exception {
		// With secure and logon set, the popup waits for the unlock.
		prefs("reminder_popup", true, "secure", true, "logon", true);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 PNG becomes Ann's photo, so the popup shows it and not the unknown-contact
		// drawable.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		long contact = insert("content://com.android.contacts/contacts", "display_name", "Ann");
		insert("content://com.android.contacts/data", "contact_id", contact, "mimetype", "vnd.android.cursor.item/phone_v2", "data1", NUM);
		long photo = insert("content://com.android.contacts/data", "contact_id", contact, "data15", png.toByteArray());
		update("content://com.android.contacts/contacts", "photo_id", photo);
		missedCallRow(NUM, "Ann");
		// With the screen off, the alarm shows no popup.
		shadowOf(CTApp.getPowerManager()).setIsInteractive(false);
		fireReminder();
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(CTApp.getPowerManager()).setIsInteractive(true);
		// ACTION_USER_PRESENT, the unlock broadcast, brings up the popup and clears logon.
		CTApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertFalse(CTApp.getBoolean("logon"));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals("Ann", text(popup, R.id.contactName));
		assertEquals("1", text(popup, R.id.countMissed));
		// The SMS count is hidden because there are no SMS.
		assertEquals(View.GONE, popup.findViewById(R.id.countMsg).getVisibility());
		assertNotEquals(R.drawable.ic_unknown_contact,
				shadowOf(((ImageView) popup.findViewById(R.id.contactImg)).getDrawable()).getCreatedFromResId());

		// Call back closes the popup, opens the dialer, clears reminder_alarm_show_win and cancels
		// the alarm.
		popup.findViewById(R.id.callBtn).performClick();
		assertFalse(popup.isShowing());
		assertEquals(Intent.ACTION_DIAL, shadowOf(CTApp.getInstance()).getNextStartedActivity().getAction());
		assertFalse(CTApp.getBoolean("reminder_alarm_show_win"));
		assertFalse(AlarmScheduler.isReminderAlarmSet());
	}

	@Test
	public void popupWithTheScreenOnOffersMessageSnoozeAndClose() {
		prefs("reminder_popup", true);
		smsRow(NUM, 0);
		fireReminder();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, popup.findViewById(R.id.countMissed).getVisibility());
		assertEquals("1", text(popup, R.id.countMsg));
		popup.findViewById(R.id.msgBtn).performClick();
		// The message button opens an sms: URI for the number and also cancels the alarm.
		assertEquals(Uri.parse("sms:" + NUM), shadowOf(CTApp.getInstance()).getNextStartedActivity().getData());
		assertFalse(AlarmScheduler.isReminderAlarmSet());

		fireReminder();
		// Snooze closes the popup but keeps the alarm armed; close cancels it.
		ShadowDialog.getLatestDialog().findViewById(R.id.snoozeBtn).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AlarmScheduler.isReminderAlarmSet());
		fireReminder();
		ShadowDialog.getLatestDialog().findViewById(R.id.reminderClose).performClick();
		assertFalse(AlarmScheduler.isReminderAlarmSet());
	}

	static void click(CTPreferenceFragment tab, String key) {
		clickPref(tab.getPreferenceScreen(), key);
	}

	@Test
	public void intervalChangeReArmsTheReminder() throws Exception {
		ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
		// Arms a 15-minute alarm so reminder_alarm_last_time holds a base for the new interval.
		AlarmScheduler.scheduleReminderAlarm(15 * 60000, false, 0);
		long last = CTApp.getPrefLong("reminder_alarm_last_time");
		click(tab(activity, 0, "settings"), "reminder_interval_i");
		AlertDialog minutes = dialog();
		// The entry at index 5 is expected to store 30 minutes.
		shadowOf(minutes).clickOnItem(5);
		// The list posts its dismiss to the dialog's window, which Robolectric never attaches: dismiss it here.
		minutes.dismiss();
		settle();
		assertEquals(30, CTApp.getPrefInt("reminder_interval"));
		// The re-armed alarm counts from the same stored time: last + 30 × 60000 + 2000.
		assertEquals(last + 30 * 60000 + 2000, alarm(REMINDER).triggerAtTime);
	}

	@Test
	public void callTabTakesAnExistingMessageAsTheReply() throws Exception {
		// A block rule carrying the message "In a meeting" gives the tab an existing message to
		// offer.
		ContactUtils.insertNumberWithBlockRule(0, "Bob", "5550000", 0, 1, 1, 1, 1, "In a meeting", null, 4);
		prefs("reminder_call_reply", true);
		ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
		CTPreferenceFragment tab = tab(activity, 1, "callsettings");
		click(tab, "reminder_call_reply_msg");
		// The click waits for the messages still loading in the background, then offers the choice.
		until(() -> dialog() != null && dialog().isShowing() && dialog().getListView() != null);
		AlertDialog choice = dialog();
		// Item 1 picks from existing messages; the edit dialog then opens with the picked text.
		assertEquals("Choose an existing message", choice.getListView().getAdapter().getItem(1));
		shadowOf(choice).clickOnItem(1);
		AlertDialog list = dialog();
		assertEquals("In a meeting", list.getListView().getAdapter().getItem(0));
		shadowOf(list).clickOnItem(0);
		idle();
		// A message of two lines is kept whole; the summary shows its whole first line.
		((TextView) dialog().findViewById(R.id.msg_content)).append("\nCall you later");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("In a meeting\nCall you later", CTApp.getPrefString("reminder_call_reply_msg"));
		// The summary is the fixed summary string followed by the message's first line in
		// parentheses.
		assertEquals(activity.getString(R.string.pref_reply_msg_sum) + " (In a meeting)", tab.findPreference("reminder_call_reply_msg").getSummary());
	}

	@Test
	public void tonePickersStoreThePickedTone() {
		ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
		click(tab(activity, 1, "callsettings"), "reminder_call_tone");
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/9");
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone.toString(), CTApp.getPrefString("reminder_call_tone"));

		click(tab(activity, 2, "smssettings"), "reminder_sms_tone");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		// A picker result with no URI still writes the key, with an empty value.
		assertEquals("", CTApp.getPrefString("reminder_sms_tone"));
		assertTrue(CTApp.hasPref("reminder_sms_tone"));
	}

	@Test
	public void callReminderOffClearsTheAlarmAndOnReArmsIt() throws Exception {
		missedCallRow(NUM, null);
		AlarmScheduler.scheduleReminderAlarm(15 * 60000, false, 0);
		ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
		CTPreferenceFragment tab = tab(activity, 1, "callsettings");
		// The missed call is still new, so switching calls off cancels the armed alarm and
		// switching them on arms it again.
		click(tab, "reminder_call");
		settle();
		assertFalse(CTApp.getBoolean("reminder_call"));
		assertFalse(AlarmScheduler.isReminderAlarmSet());
		click(tab, "reminder_call");
		settle();
		assertTrue(AlarmScheduler.isReminderAlarmSet());
	}
}
