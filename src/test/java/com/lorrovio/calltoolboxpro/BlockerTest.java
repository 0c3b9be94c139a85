package com.lorrovio.calltoolboxpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrovio.calltoolboxpro.activity.BlockerActivity;
import com.lorrovio.calltoolboxpro.activity.BlockerNotifSettingsActivity;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.stubs.PhoneProvider;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.ContactFilter;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** The call and SMS blocker driven as the phone drives it: PHONE_STATE, SMS_RECEIVED and BOOT_COMPLETED broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BlockerTest {
	static final String NUM = "5551234567";
	CTApp app;

	/** A new process, as on a phone: the app's cached services, database, filter and blocked list start empty. */
	static CTApp fresh() throws Exception {
		for (Class<?> c : new Class<?>[] {CTApp.class, PhoneControl.class, CallToolboxDatabase.class, BlockerService.class, ContactFilter.class}) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == boolean.class
						|| !f.getType().isPrimitive() && !f.getType().getName().matches(".*(SharedPreferences.*|CTApp|String)"))) {
					f.setAccessible(true);
					f.set(null, f.getType() == boolean.class ? (Object) false : null);
				}
			}
		}
		PhoneProvider.register();
		for (String key : new String[] {"app_enabled", "blocker", "call_blocker", "sms_blocker", "filter_contacts_enabled_blocker"}) {
			CTApp.putBooleanAndCommit(key, true);
		}
		return CTApp.getInstance();
	}

	/** A blocked number in section 4: calls and SMS, logged, replies to both with its own texts. */
	static void blockNumber(String name, String number) {
		ContactUtils.insertNumberWithBlockRule(0, name, number, 0, 1, 3, 1, 3, "Call reply", "SMS reply", 4);
	}

	/** Idles the main looper until cond holds, while thread pools and AsyncTasks work. */
	static void until(BooleanSupplier cond) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
		}
		fail("timed out");
	}

	/** Waits until the ScheduledTask pool has run all it was given (seen idle three times in a row). */
	static void settle() throws Exception {
		int[] quiet = {0};
		until(() -> {
			ThreadPoolExecutor ex = ScheduledTask.executor;
			quiet[0] = ex == null || ex.getQueue().isEmpty() && ex.getActiveCount() == 0 ? quiet[0] + 1 : 0;
			return quiet[0] > 2;
		});
	}

	@Before
	public void setUp() throws Exception {
		app = fresh();
		blockNumber("Spam", NUM);
	}

	@After
	public void tearDown() throws Exception {
		settle();
	}

	void phone(String state, String number) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String notification(int id) {
		Notification n = shadowOf(CTApp.getNotificationManager()).getNotification(id);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	String nextService() {
		Intent next = shadowOf(app).getNextStartedService();
		return next == null ? null : next.getComponent().getShortClassName();
	}

	static String lastSms() {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		return sms == null ? null : sms.getDestinationAddress() + ": " + sms.getText();
	}

	int logs(int type) {
		return CallToolboxDatabase.getInstance(app).countUnreadBlockerLogs(type);
	}

	/** Job 1: hang up; ringer muted while ringing, restored at idle; logged, replied, notified with the count, call-log row gone. */
	@Test
	public void blockedCallIsHungUpLoggedRepliedNotifiedAndRemovedFromTheCallLog() throws Exception {
		CTApp.putBooleanAndCommit("call_blocker_reply", true);
		ContentValues row = new ContentValues();
		row.put(CallLog.Calls.NUMBER, NUM);
		row.put(CallLog.Calls.DATE, System.currentTimeMillis());
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
		AudioManager audio = CTApp.getAudioManager();

		phone(TelephonyManager.EXTRA_STATE_RINGING, NUM);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
		assertNull(nextService());
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
		assertEquals(1, logs(1));
		assertEquals(NUM + ": Call reply", lastSms());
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
		phone(TelephonyManager.EXTRA_STATE_RINGING, NUM);
		assertEquals("Blocker / A blocked call is ringing silently.", notification(5));
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);

		CTApp.putIntAndCommit("call_blocker_method", 2);
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
		phone(TelephonyManager.EXTRA_STATE_RINGING, NUM);
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		assertTrue(audio.isMicrophoneMute());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertFalse(audio.isMicrophoneMute());
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		CTApp.putIntAndCommit("call_blocker_method", 3);
		phone(TelephonyManager.EXTRA_STATE_RINGING, NUM);
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));

		CTApp.putIntAndCommit("call_blocker_method", 4);
		phone(TelephonyManager.EXTRA_STATE_RINGING, NUM);
		shadowOf(app).clearBroadcastIntents();
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())));
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertNull(nextService());
		assertEquals(4, logs(1));
	}

	/** Job 1: a number that is not blocked keeps ringing and MainService starts. */
	@Test
	public void callNotBlockedStartsMainService() {
		phone(TelephonyManager.EXTRA_STATE_RINGING, "5559876543");
		assertFalse(CTApp.getAudioManager().isStreamMute(AudioManager.STREAM_RING));
		assertEquals(".MainService", nextService());
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(0, logs(1));
	}

	/** Job 1: a blank text of the number's falls back to the global one; the number's log flag; an SMS-only reply type. */
	@Test
	public void callReplyAndLogFollowTheNumbersRules() {
		ContactUtils.insertNumberWithBlockRule(0, "Pest", "5552223333", 0, 1, 3, 0, 1, "", null, 4);
		ContactUtils.insertNumberWithBlockRule(0, "Junk", "5554445555", 0, 1, 3, 1, 2, "Not sent", "SMS only", 4);
		CTApp.putBooleanAndCommit("call_blocker_reply", true);
		CTApp.putStringAndCommit("call_blocker_reply_msg", "Global reply");
		phone(TelephonyManager.EXTRA_STATE_RINGING, "5552223333");
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals("5552223333: Global reply", lastSms());
		assertEquals(0, logs(1));
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		phone(TelephonyManager.EXTRA_STATE_RINGING, "5554445555");
		phone(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertNull(lastSms());
		assertEquals(1, logs(1));
	}

	/** An SMS-DELIVER PDU as the radio hands it on: no SMSC, national number, UCS-2 text. */
	static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {0, 4, (byte) from.length(), (byte) 0x81});
		for (int i = 0; i < from.length(); i += 2) {
			out.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | from.charAt(i) - '0');
		}
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		out.writeBytes(new byte[] {0, 8, 0x62, 0x10, 0x10, 0x21, 0x43, 0, 0, (byte) ud.length});
		out.writeBytes(ud);
		return out.toByteArray();
	}

	/** Job 2: aborted (a lower-priority receiver never sees it), logged with its text, replied to, notified unless turned off. */
	@Test
	public void blockedSmsIsAbortedLoggedRepliedAndNotified() throws Exception {
		CTApp.putBooleanAndCommit("sms_blocker_reply", true);
		int[] seen = {0};
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				seen[0]++;
			}
		}, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp");
		app.sendOrderedBroadcast(sms.putExtra("pdus", new Object[] {pdu(NUM, "Win a prize")}), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, seen[0]);
		assertEquals("Win a prize", ContactUtils.getMessageContent(1));
		assertEquals(1, logs(2));
		assertEquals(NUM + ": SMS reply", lastSms());
		assertEquals("SMS blocker(1 SMS blocked) / SMS from Spam blocked", notification(5));

		app.sendOrderedBroadcast(sms.putExtra("pdus", new Object[] {pdu("5550000000", "Hello")}), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, seen[0]);

		CTApp.putBooleanAndCommit("sms_blocker_notify", false);
		CTApp.getNotificationManager().cancel(5);
		app.sendOrderedBroadcast(sms.putExtra("pdus", new Object[] {pdu(NUM, "Again")}), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, logs(2));
		assertNull(notification(5));
	}

	/** Job 3: the running service holds the blocked numbers and reloads them when the numbers change. */
	@Test
	public void blockerServiceKeepsAndReloadsTheBlockedNumbers() throws Exception {
		Robolectric.buildService(BlockerService.class).create().startCommand(0, 1);
		assertTrue(BlockerService.isRunning());
		assertEquals(1, BlockerService.getBlockedNumbers().size());
		blockNumber("Pest", "5552223333");
		Utils.startBackgroundTask();
		settle();
		assertEquals(2, BlockerService.getBlockedNumbers().size());
		assertTrue(ContactFilter.getInstance().shouldBlock("5552223333", "blocker", 4, 1, false));
	}

	/** Job 7: boot shows the latest unread blocker log again and starts the service. */
	@Test
	public void bootShowsTheLatestUnreadBlockerNotificationAndStartsTheService() {
		ContactUtils.insertEntry("Spam", NUM);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Blocker(1 call blocked) / Call from Spam blocked", notification(5));
		assertEquals(".BlockerService", nextService());
	}

	static void clickPref(CTPreferenceFragment fragment, String key) {
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail(key);
	}

	CTPreferenceFragment settingsTab() {
		BlockerActivity activity = Robolectric.buildActivity(BlockerActivity.class).setup().get();
		return (CTPreferenceFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
	}

	/** Job 4: the switches start and stop BlockerService; a reply is chosen from the existing ones, the SMS blocker's among them. */
	@Test
	public void settingsTabStartsTheServiceAndChoosesAnExistingReply() throws Exception {
		CTApp.putBooleanAndCommit("call_blocker", false);
		CTApp.putBooleanAndCommit("sms_blocker", false);
		CTApp.putStringAndCommit("sms_blocker_reply_msg", "Busy, text later");
		CTPreferenceFragment settings = settingsTab();
		clickPref(settings, "call_blocker");
		assertTrue(CTApp.getBoolean("call_blocker"));
		assertEquals(".BlockerService", nextService());
		Robolectric.buildService(BlockerService.class).create().startCommand(0, 1);
		clickPref(settings, "call_blocker");
		assertEquals(".BlockerService", shadowOf(app).getNextStoppedService().getComponent().getShortClassName());

		clickPref(settings, "call_blocker_reply");
		clickPref(settings, "call_blocker_reply_msg");
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		List<CharSequence> items = List.of(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		assertTrue(items.toString(), items.containsAll(List.of("Call reply", "SMS reply", "Busy, text later")));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items.indexOf("Busy, text later"));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Busy, text later", ((EditText) input.findViewById(R.id.msg_content)).getText().toString());
		input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Busy, text later", CTApp.getPrefString("call_blocker_reply_msg"));
		assertTrue(settings.findPreference("call_blocker_reply_msg").getSummary().toString().endsWith("(Busy, text later)"));
	}

	/** Job 4: each notification row opens BlockerNotifSettingsActivity with its type; leaving it saves; vibration is shared. */
	@Test
	public void notificationSettingsAreSavedOnPause() {
		CTPreferenceFragment settings = settingsTab();
		String[][] keys = {{"call_blocker_notify", "call_blocker_notif_title", "call_blocker_use_cus_notif", "Blocker"},
			{"sms_blocker_notify", "sms_blocker_notif_title", "sms_blocker_use_cus_notif", "SMS blocker"}};
		for (String[] k : keys) {
			clickPref(settings, k[0]);
			ActivityController<BlockerNotifSettingsActivity> c = Robolectric.buildActivity(BlockerNotifSettingsActivity.class,
					shadowOf(settings.getActivity()).getNextStartedActivity()).setup();
			Activity screen = c.get();
			EditText titleEdit = (EditText) screen.findViewById(R.id.notif_title);
			assertEquals(k[3], titleEdit.getText().toString());
			titleEdit.setText(" Stop " + k[3] + " ");
			((CheckBox) screen.findViewById(R.id.showNotif)).setChecked(false);
			((CheckBox) screen.findViewById(R.id.useCusNotif)).setChecked(true);
			CheckBox vibrate = (CheckBox) screen.findViewById(R.id.notifVibr);
			assertEquals(k == keys[1], vibrate.isChecked());
			vibrate.toggle();
			c.pause();
			assertEquals("Stop " + k[3], CTApp.getPrefString(k[1]));
			assertFalse(CTApp.getBooleanOrDefault(k[0], true));
			assertTrue(CTApp.getBoolean(k[2]));
		}
	}
}
