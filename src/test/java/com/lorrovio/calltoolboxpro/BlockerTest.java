/*
 * Drives the call and SMS blockers as the system would. It sends phone states, SMS broadcasts and
 * boot, then checks hang-ups, audio state, sent replies, unread log counts, notification 5 and
 * which services start. blockerOn resets the app, turns on every blocker switch and stores NUM as
 * blocked, so each test starts from that state and changes preferences before the event it sends.
 * BlockerLogsTest reuses blockerOn and NUM for its seeded logs. The reading helpers return strings
 * or null, so a missing notification, service or SMS is checked with assertNull.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorrovio.calltoolboxpro.activity.BlockerActivity;
import com.lorrovio.calltoolboxpro.activity.BlockerNotifSettingsActivity;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.utils.ContactFilter;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

/** The call and SMS blocker driven as the phone drives it: PHONE_STATE, SMS_RECEIVED and BOOT_COMPLETED broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BlockerTest {
	/**
	 * The blocked number. Any other number a test uses is unlisted unless a test inserts a rule
	 * for it.
	 */
	static final String NUM = "5551234567";
	CTApp app;

	/** A blocked number in section 4: calls and SMS, logged, replies to both with its own texts. */
	static void blockNumber(String name, String number) {
		ContactUtils.insertNumberWithBlockRule(0, name, number, 0, 1, 3, 1, 3, "Call reply", "SMS reply", 4);
	}

	/** The blocker and both its parts on, every caller filtered, Spam blocked. */
	static CTApp blockerOn() throws Exception {
		CTApp app = reset();
		prefs("app_enabled", true, "blocker", true, "call_blocker", true, "sms_blocker", true, "filter_contacts_enabled_blocker", true);
		blockNumber("Spam", NUM);
		return app;
	}

	@Before
	public void setUp() throws Exception {
		app = blockerOn();
	}

	static String notification(int id) {
		Notification n = shadowOf(CTApp.getNotificationManager()).getNotification(id);
		// Title and text joined with " / " so one string comparison checks both; null when nothing
		// is posted under that id.
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	String nextService() {
		Intent next = shadowOf(app).getNextStartedService();
		// Only the short class name such as ".MainService" is kept. Each call takes the next start
		// off Robolectric's queue, so a later call sees the following start or null.
		return next == null ? null : next.getComponent().getShortClassName();
	}

	static String lastSms() {
		// The last text sent through the default SmsManager, as "destination: text". It stays set
		// until cleared, which callReplyAndLogFollowTheNumbersRules does before expecting null.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		return sms == null ? null : sms.getDestinationAddress() + ": " + sms.getText();
	}

	int logs(int type) {
		// Counts unread logs by sect_type: 1 for calls, 2 for SMS.
		return CallToolboxDatabase.getInstance(app).countUnreadBlockerLogs(type);
	}

	/** Job 1: hang up; ringer muted while ringing, restored at idle; logged, replied, notified with the count, call-log row gone. */
	@Test
	public void blockedCallIsHungUpLoggedRepliedNotifiedAndRemovedFromTheCallLog() throws Exception {
		CTApp.putBooleanAndCommit("call_blocker_reply", true);
		// A call-log row for the blocked number, so the final query can show the blocker removed
		// it.
		insert("content://call_log/calls", "number", NUM, "date", System.currentTimeMillis());
		AudioManager audio = CTApp.getAudioManager();

		// The state codes passed to phone match TelephonyManager's: 1 ringing, 2 off-hook, 0 idle.
		phone(1, NUM);
		assertEquals("hung up", 1, presses());
		assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
		// A blocked call must not start MainService, unlike the unblocked call in
		// callNotBlockedStartsMainService.
		assertNull(nextService());
		phone(0, null);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
		assertEquals(1, logs(1));
		assertEquals(NUM + ": Call reply", lastSms());
		// settle before reading the notification, whose title carries the running count of blocked
		// calls.
		settle();
		assertEquals("Blocker(1 call blocked) / Call from Spam blocked", notification(5));
		Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	/** Job 1, other methods: silent notifies; answer and mute; airplane on, then off; answer, then hang up at off-hook. */
	@Test
	public void eachBlockMethodActsOnTheCallAndIsUndoneAtIdle() throws Exception {
		AudioManager audio = CTApp.getAudioManager();
		CTApp.putIntAndCommit("call_blocker_method", 1);
		phone(1, NUM);
		assertEquals("Blocker / A blocked call is ringing silently.", notification(5));
		phone(0, null);
		// The silent method only mutes and notifies, so nothing was pressed.
		assertEquals(0, presses());

		CTApp.putIntAndCommit("call_blocker_method", 2);
		// A known voice-call volume is set first, so the restore at idle can be checked against 4.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
		phone(1, NUM);
		assertEquals("answered", 1, presses());
		phone(2, null);
		assertTrue(audio.isMicrophoneMute());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		phone(0, null);
		assertFalse(audio.isMicrophoneMute());
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		CTApp.putIntAndCommit("call_blocker_method", 3);
		phone(1, NUM);
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
		phone(0, null);
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));

		CTApp.putIntAndCommit("call_blocker_method", 4);
		phone(1, NUM);
		// presses is cumulative across the test: 1 from the answer-and-mute method, then 2 for
		// this answer, then 3 for the hang-up at off-hook.
		assertEquals("answered", 2, presses());
		phone(2, null);
		assertEquals("then hung up", 3, presses());
		phone(0, null);
		assertNull(nextService());
		// Four logs: every method, the silent one included, logs its call.
		assertEquals(4, logs(1));
	}

	/** Job 1: a number that is not blocked keeps ringing and MainService starts. */
	@Test
	public void callNotBlockedStartsMainService() {
		phone(1, "5559876543");
		// An unblocked number leaves the ring stream unmuted and goes to MainService.
		assertFalse(CTApp.getAudioManager().isStreamMute(AudioManager.STREAM_RING));
		assertEquals(".MainService", nextService());
		phone(0, null);
		assertEquals(0, logs(1));
	}

	/** Job 1: a blank text of the number's falls back to the global one; the number's log flag; an SMS-only reply type. */
	@Test
	public void callReplyAndLogFollowTheNumbersRules() {
		// As the assertions show, this rule has logging off (0) and replies to calls only (1) with
		// a blank text, so the reply falls back to the global message and nothing is logged.
		ContactUtils.insertNumberWithBlockRule(0, "Pest", "5552223333", 0, 1, 3, 0, 1, "", null, 4);
		// This rule logs (1) but replies to SMS only (2), so a blocked call from it sends no text.
		ContactUtils.insertNumberWithBlockRule(0, "Junk", "5554445555", 0, 1, 3, 1, 2, "Not sent", "SMS only", 4);
		CTApp.putBooleanAndCommit("call_blocker_reply", true);
		CTApp.putStringAndCommit("call_blocker_reply_msg", "Global reply");
		phone(1, "5552223333");
		phone(0, null);
		assertEquals("5552223333: Global reply", lastSms());
		assertEquals(0, logs(1));
		// Clearing the last SMS means the null below proves Junk got no reply, rather than reading
		// Pest's.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		phone(1, "5554445555");
		phone(0, null);
		assertNull(lastSms());
		assertEquals(1, logs(1));
	}

	/** An unknown caller blocked right after a listed one is logged, notified and replied to as itself. */
	@Test
	public void unknownCallerAfterAListedOneIsBlockedAsItself() {
		prefs("call_blocker_reply", true, "call_blocker_reply_msg", "Global reply");
		phone(1, NUM);
		phone(0, null);
		// Filtering unknown callers is turned on only after the listed call, so the second call is
		// blocked as an unknown caller.
		CTApp.putBooleanAndCommit("filter_contacts_unknown_blocker", true);
		phone(1, "7735550100");
		phone(0, null);
		assertEquals("7735550100: Global reply", lastSms());
		settle();
		// The count covers both blocked calls, while the name is the unknown caller's number.
		assertEquals("Blocker(2 calls blocked) / Call from 7735550100 blocked", notification(5));
		// Only the first call is logged under the name Spam, so the second was not given the
		// previous caller's name.
		assertEquals(1, CallToolboxDatabase.getInstance(app).queryCount("SELECT count(*) FROM blocker_logs WHERE name = 'Spam'", null));
	}

	/** Job 2: aborted (a lower-priority receiver never sees it), logged with its text, replied to, notified unless turned off. */
	@Test
	public void blockedSmsIsAbortedLoggedRepliedAndNotified() throws Exception {
		CTApp.putBooleanAndCommit("sms_blocker_reply", true);
		// A one-element array lets the anonymous receiver change a count the test reads
		// afterwards.
		int[] seen = {0};
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				seen[0]++;
			}
		}, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		sms(NUM, "Win a prize");
		// The blocked SMS broadcast was aborted, so this receiver never saw it.
		assertEquals(0, seen[0]);
		// The text is stored with the first log row, which has id 1 after reset.
		assertEquals("Win a prize", ContactUtils.getMessageContent(1));
		assertEquals(1, logs(2));
		assertEquals(NUM + ": SMS reply", lastSms());
		assertEquals("SMS blocker(1 SMS blocked) / SMS from Spam blocked", notification(5));

		// An unlisted sender's SMS goes through to the receiver.
		sms("5550000000", "Hello");
		assertEquals(1, seen[0]);

		CTApp.putBooleanAndCommit("sms_blocker_notify", false);
		// The earlier notification is cancelled, so the null below shows that no new one was
		// posted, while the log count still rises to 2.
		CTApp.getNotificationManager().cancel(5);
		sms(NUM, "Again");
		assertEquals(2, logs(2));
		assertNull(notification(5));
	}

	/** Job 3: the running service holds the blocked numbers and reloads them when the numbers change. */
	@Test
	public void blockerServiceKeepsAndReloadsTheBlockedNumbers() throws Exception {
		// create and startCommand run the service as the system would, which fills its list of
		// blocked numbers.
		Robolectric.buildService(BlockerService.class).create().startCommand(0, 1);
		assertTrue(BlockerService.isRunning());
		assertEquals(1, BlockerService.getBlockedNumbers().size());
		blockNumber("Pest", "5552223333");
		// Adding a number alone does not reload the list; the background task and settle let the
		// service pick up the second number.
		Utils.startBackgroundTask();
		settle();
		assertEquals(2, BlockerService.getBlockedNumbers().size());
		assertTrue(ContactFilter.getInstance().matchesFilter("5552223333", "blocker", 4, 1, false));
	}

	/** Job 7: boot shows the latest unread blocker log again and starts the service. */
	@Test
	public void bootShowsTheLatestUnreadBlockerNotificationAndStartsTheService() {
		// The notification expected after boot names Spam and one blocked call, which comes from
		// this entry.
		ContactUtils.insertEntry("Spam", NUM);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals("Blocker(1 call blocked) / Call from Spam blocked", notification(5));
		assertEquals(".BlockerService", nextService());
	}

	CTPreferenceFragment settingsTab() {
		// A plain intent without the log extra; the tab's fragment is looked up by the tag
		// "settings".
		BlockerActivity activity = Robolectric.buildActivity(BlockerActivity.class).setup().get();
		return (CTPreferenceFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
	}

	/** Job 4: the switches start and stop BlockerService; a reply is chosen from the existing ones, the SMS blocker's among them. */
	@Test
	public void settingsTabStartsTheServiceAndChoosesAnExistingReply() throws Exception {
		// Both switches start off, so the click below turns the call blocker on and starts the
		// service.
		CTApp.putBooleanAndCommit("call_blocker", false);
		CTApp.putBooleanAndCommit("sms_blocker", false);
		CTApp.putStringAndCommit("sms_blocker_reply_msg", "Busy, text later");
		CTPreferenceFragment settings = settingsTab();
		clickPref(settings.getPreferenceScreen(), "call_blocker");
		assertTrue(CTApp.getBoolean("call_blocker"));
		assertEquals(".BlockerService", nextService());
		// A running service instance exists before the switch is turned off again, so the stop is
		// recorded.
		Robolectric.buildService(BlockerService.class).create().startCommand(0, 1);
		clickPref(settings.getPreferenceScreen(), "call_blocker");
		assertEquals(".BlockerService", shadowOf(app).getNextStoppedService().getComponent().getShortClassName());

		clickPref(settings.getPreferenceScreen(), "call_blocker_reply");
		clickPref(settings.getPreferenceScreen(), "call_blocker_reply_msg");
		until(() -> dialog() != null && dialog().isShowing());
		// Item 1 of the first dialog opens the list of existing replies.
		shadowOf(dialog()).clickOnItem(1);
		idle();
		List<CharSequence> items = List.of(shadowOf(dialog()).getItems());
		assertTrue(items.toString(), items.containsAll(List.of("Call reply", "SMS reply", "Busy, text later")));
		// The reply is picked by its position in that list, so the test does not depend on the
		// list's order.
		shadowOf(dialog()).clickOnItem(items.indexOf("Busy, text later"));
		idle();
		AlertDialog input = dialog();
		assertEquals("Busy, text later", ((EditText) input.findViewById(R.id.msg_content)).getText().toString());
		// Confirming the edit dialog stores the text and shows it in parentheses at the end of the
		// preference's summary.
		input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Busy, text later", CTApp.getPrefString("call_blocker_reply_msg"));
		assertTrue(settings.findPreference("call_blocker_reply_msg").getSummary().toString().endsWith("(Busy, text later)"));
	}

	/** Job 4: each notification row opens BlockerNotifSettingsActivity with its type; leaving it saves; vibration is shared. */
	@Test
	public void notificationSettingsAreSavedOnPause() {
		CTPreferenceFragment settings = settingsTab();
		// Each row holds the notify key, the title key, the custom-notification key and the
		// default title for one notification type.
		String[][] keys = {{"call_blocker_notify", "call_blocker_notif_title", "call_blocker_use_cus_notif", "Blocker"},
			{"sms_blocker_notify", "sms_blocker_notif_title", "sms_blocker_use_cus_notif", "SMS blocker"}};
		for (String[] k : keys) {
			clickPref(settings.getPreferenceScreen(), k[0]);
			ActivityController<BlockerNotifSettingsActivity> c = Robolectric.buildActivity(BlockerNotifSettingsActivity.class,
					shadowOf(settings.getActivity()).getNextStartedActivity()).setup();
			Activity screen = c.get();
			EditText titleEdit = (EditText) screen.findViewById(R.id.notif_title);
			assertEquals(k[3], titleEdit.getText().toString());
			// The title is padded with spaces; the value saved on pause is trimmed, as the
			// assertion below expects.
			titleEdit.setText(" Stop " + k[3] + " ");
			((CheckBox) screen.findViewById(R.id.showNotif)).setChecked(false);
			((CheckBox) screen.findViewById(R.id.useCusNotif)).setChecked(true);
			CheckBox vibrate = (CheckBox) screen.findViewById(R.id.notifVibr);
			// Vibration is off on the first screen and on for the second, because toggling it on
			// the first screen changed the same setting the second screen reads.
			assertEquals(k == keys[1], vibrate.isChecked());
			vibrate.toggle();
			// Pausing the activity is what saves the settings.
			c.pause();
			assertEquals("Stop " + k[3], CTApp.getPrefString(k[1]));
			assertFalse(CTApp.getBooleanOrDefault(k[0], true));
			assertTrue(CTApp.getBoolean(k[2]));
		}
	}
}
