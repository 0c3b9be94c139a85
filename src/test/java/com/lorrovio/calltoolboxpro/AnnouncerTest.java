package com.lorrovio.calltoolboxpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.actionbarsherlock.app.ActionBar;
import com.lorrovio.calltoolboxpro.activity.AnnouncerActivity;
import com.lorrovio.calltoolboxpro.activity.MainActivity;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.prefs.TogglePref;
import com.lorrovio.calltoolboxpro.tools.SmsAnnouncer;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The announcer: callers and SMS senders spoken through the TextToSpeech shadow. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	// ---- helpers: the phone's side of things

	private static void set(Object... keysAndValues) {
		for (int i = 0; i < keysAndValues.length; i += 2) {
			CTApp.putValue((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		CTApp.commit2();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine binds and reports success to the announcer that created it. */
	private static ShadowTextToSpeech ready() {
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	/** Waits for speech started on ScheduledTask's pool, then runs the main looper. */
	private static void await(ShadowTextToSpeech tts, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (tts.getSpokenTextList().size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		idle();
	}

	private void callState(int state, String number) {
		shadowOf(CTApp.getTelephonyManager()).setCallState(state, number);
		idle();
	}

	/** The phone rings: PHONE_STATE broadcast, then the system runs the service it started. */
	private ServiceController<MainService> ring(String number) {
		shadowOf(CTApp.getTelephonyManager()).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		if (number != null) {
			intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		}
		app.sendBroadcast(intent);
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		return Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
	}

	/** The call ends; the system destroys the service the monitor stopped. */
	private void hangUp(ServiceController<MainService> service) {
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		service.destroy();
		idle();
	}

	/** An SMS_RECEIVED broadcast carrying one SMS-DELIVER PDU (UCS-2 text), as the radio hands it on. */
	private void sms(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre address
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(from.length());
		pdu.write(0x81);
		for (int i = 0; i < from.length(); i += 2) {
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			pdu.write(high << 4 | (from.charAt(i) - '0'));
		}
		pdu.write(0); // protocol id
		pdu.write(0x08); // UCS-2
		pdu.write(new byte[] { 0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0 }, 0, 7);
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(text.length);
		pdu.write(text, 0, text.length);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
		idle();
	}

	/** The phone's SMS inbox answers the read-state query with this flag. */
	private static void inbox(final int read) {
		shadowOf(CTApp.getResolver()).setCursor(Uri.parse("content://sms/inbox/"), new BaseCursor() {
			@Override public boolean moveToFirst() { return true; }
			@Override public int getInt(int column) { return read; }
			@Override public void close() {}
		});
	}

	private static void click(Fragment fragment, String key) {
		PreferenceScreen screen = ((CTPreferenceFragment) fragment).getPreferenceScreen();
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (key.equals(((Preference) screen.getRootAdapter().getItem(i)).getKey())) {
				screen.onItemClick(null, null, i, 0);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	private static Fragment tab(AnnouncerActivity activity, int index, String tag) {
		ActionBar bar = activity.getSupportActionBar();
		bar.selectTab(bar.getTabAt(index));
		idle();
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static long nextAlarm() {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(CTApp.getAlarmManager()).peekNextScheduledAlarm();
		return alarm == null ? -1 : alarm.triggerAtTime;
	}

	// ---- job 1: incoming call

	@Test
	public void incomingCallSpeaksListedCallerInFormatTimesAtCallVolume() {
		set("app_enabled", true, "announcer", true, "announcer_call", true, "filter_contacts_enabled_announcer", true,
				"announcer_call_text", "Call from %s", "announcer_call_times", 2, "announcer_call_pause", 500,
				"volume_ann_call", 6);
		ContactUtils.insertNumber(0, "Alice", "5550101", 0, 1, 5);
		AudioManager audio = CTApp.getAudioManager();
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);

		ServiceController<MainService> call = ring("5550101");
		ShadowTextToSpeech tts = ready();
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		idle();

		assertEquals(Arrays.asList("Call from Alice", "Call from Alice"), tts.getSpokenTextList());
		assertTrue(tts.isShutdown());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		hangUp(call);
	}

	@Test
	public void mutedRingAnnouncementStopsOnAnswerScreenOffAndEnd() {
		set("app_enabled", true, "announcer", true, "announcer_call", true, "announcer_number", true,
				"announcer_call_times", 0, "announcer_call_mute", true);
		AudioManager audio = CTApp.getAudioManager();

		ServiceController<MainService> call = ring("5550102");
		ShadowTextToSpeech answered = ready();
		assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
		callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertTrue(answered.isShutdown());
		assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
		assertEquals(Collections.singletonList("5_5_5_0_1_0_2"), answered.getSpokenTextList());
		hangUp(call);

		call = ring("5550103");
		ShadowTextToSpeech screenOff = ready();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(screenOff.isShutdown());
		assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
		hangUp(call);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));

		call = ring("5550112");
		ShadowTextToSpeech ended = ready();
		hangUp(call);
		assertTrue(ended.isShutdown());
	}

	@Test
	public void filteredUnknownAndHiddenCallersAreNotSpoken() {
		set("app_enabled", true, "announcer", true, "announcer_call", true, "filter_contacts_enabled_announcer", true,
				"filter_contacts_unknown_announcer", true);

		// Unknown numbers pass the filter, yet are spoken only with "speak numbers" on.
		hangUp(ring("5550104"));
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
		set("announcer_number", true);
		ServiceController<MainService> call = ring("5550104");
		assertEquals("5_5_5_0_1_0_4", ready().getLastSpokenText());
		hangUp(call);
		TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();

		// Hidden caller: no number at all.
		hangUp(ring(null));
		// Filter without the unknown row: only listed numbers.
		set("filter_contacts_unknown_announcer", false);
		hangUp(ring("5550105"));
		assertSame(last, ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	// ---- job 2: incoming SMS

	@Test
	public void smsSpeaksSenderAndTextThenAlarmRepeatsUntilRead() throws Exception {
		set("app_enabled", true, "announcer", true, "announcer_sms", true, "filter_contacts_enabled_announcer", true,
				"announcer_sms_text", "Message from %s", "announcer_readcontent", true, "announcer_sms_times", 3,
				"announcer_sms_pause", 1);
		ContactUtils.insertNumber(0, "Bob", "5550106", 0, 1, 5);
		inbox(0);

		sms("5550106", "See you at six");
		ShadowTextToSpeech first = ready();
		await(first, 1);
		await(first, 2);
		assertEquals(Arrays.asList("Message from Bob", "See you at six"), first.getSpokenTextList());
		assertTrue(first.isShutdown());
		long due = nextAlarm() - System.currentTimeMillis();
		assertTrue(due > 55000 && due <= 62000);

		shadowOf(CTApp.getAlarmManager()).getNextScheduledAlarm().operation.send();
		idle();
		ShadowTextToSpeech second = ready();
		await(second, 1);
		await(second, 2);
		assertEquals(first.getSpokenTextList(), second.getSpokenTextList());
		assertTrue(nextAlarm() > 0);

		inbox(1);
		TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(CTApp.getAlarmManager()).getNextScheduledAlarm().operation.send();
		idle();
		assertSame(last, ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertFalse(CTApp.hasPref("tts_alarm_num"));
	}

	@Test
	public void smsDuringCallIsSpokenWhenCallEnds() throws Exception {
		set("app_enabled", true, "announcer", true, "announcer_sms", true, "announcer_number", true);

		ServiceController<MainService> call = ring("5550107");
		sms("5550108", "Hi");
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
		hangUp(call);

		ShadowTextToSpeech tts = ready();
		await(tts, 1);
		assertEquals("New message from 5_5_5_0_1_0_8", tts.getLastSpokenText());
	}

	@Test
	public void listedSenderNameIsNotSpokenForTheNextUnknownSender() throws Exception {
		set("app_enabled", true, "announcer", true, "announcer_sms", true, "announcer_number", true,
				"filter_contacts_enabled_announcer", true, "filter_contacts_unknown_announcer", true);
		ContactUtils.insertNumber(0, "Dave", "5550110", 0, 1, 5);

		sms("5550110", "One");
		ShadowTextToSpeech listed = ready();
		await(listed, 1);
		assertEquals("New message from Dave", listed.getLastSpokenText());
		sms("5550111", "Two");
		ShadowTextToSpeech unknown = ready();
		await(unknown, 1);
		assertEquals("New message from 5_5_5_0_1_1_1", unknown.getLastSpokenText());
	}

	// ---- job 3: AnnouncerActivity

	@Test
	public void generalTabOpensTtsSettingsAndSpeaksTestAtMaxVolume() {
		AudioManager audio = CTApp.getAudioManager();
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		AnnouncerActivity activity = Robolectric.buildActivity(AnnouncerActivity.class).setup().get();
		Fragment general = activity.getSupportFragmentManager().findFragmentByTag("settings");

		click(general, "announcer_tss");
		assertEquals("com.android.settings.TextToSpeechSettings",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		click(general, "announcer_test");
		ShadowTextToSpeech tts = ready();
		assertEquals("Test caller", tts.getLastSpokenText());
		assertEquals("Announcing \"Test caller\"", ShadowToast.getTextOfLatestToast());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(tts.isShutdown());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(app.getString(R.string.warn_notif_vol), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callTabEditsFormatTimesVolumeAndTestsTheFormat() {
		AnnouncerActivity activity = Robolectric.buildActivity(AnnouncerActivity.class).setup().get();
		Fragment call = tab(activity, 1, "callsettings");

		click(call, "announcer_call_text");
		EditText text = dialog().findViewById(R.id.text_content);
		assertEquals("%s", text.getText().toString());
		text.setText("Incoming call from %s, pick it up");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Incoming call from %s, pick it up", CTApp.getPrefString("announcer_call_text"));

		Preference pause = ((CTPreferenceFragment) call).findPreference("announcer_call_pause_i");
		click(call, "announcer_call_times_i");
		shadowOf(dialog()).clickOnItem(3);
		idle();
		assertEquals(3, CTApp.getPrefInt("announcer_call_times"));
		assertTrue(pause.isEnabled());
		click(call, "announcer_call_pause_i");
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals(500, CTApp.getPrefInt("announcer_call_pause"));

		click(call, "volume_ann_call");
		((CheckBox) dialog().findViewById(R.id.vol_enable)).performClick();
		((SeekBar) dialog().findViewById(R.id.volBar)).setProgress(4);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(4, CTApp.getPrefInt("volume_ann_call"));

		click(call, "announcer_test");
		ShadowTextToSpeech tts = ready();
		assertEquals("Incoming call from Test caller, pick it up", tts.getLastSpokenText());
		assertEquals(4, CTApp.getAudioManager().getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void smsTabSetsTextTimesAndPauseChangeReArmsTheAlarm() throws Exception {
		set("announcer_sms", true);
		AnnouncerActivity activity = Robolectric.buildActivity(AnnouncerActivity.class).setup().get();
		Fragment sms = tab(activity, 2, "smssettings");
		Preference notif = ((CTPreferenceFragment) sms).findPreference("announcer_notif");
		assertFalse(notif.isEnabled());

		click(sms, "announcer_sms_text");
		EditText text = dialog().findViewById(R.id.text_content);
		assertEquals(app.getString(R.string.announcer_sms_def_text), text.getText().toString());
		text.setText("Text from %s");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Text from %s", CTApp.getPrefString("announcer_sms_text"));

		click(sms, "announcer_sms_times_i");
		shadowOf(dialog()).clickOnItem(2);
		idle();
		assertEquals(2, CTApp.getPrefInt("announcer_sms_times"));
		assertTrue(notif.isEnabled());

		AlarmScheduler.scheduleSpeakSmsAlarm(new android.os.Bundle(), SmsAnnouncer.getPauseMillis(), 0);
		long armedAt = CTApp.getPrefLong("tts_alarm_last_time");
		click(sms, "announcer_sms_pause_i");
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals(1, CTApp.getPrefInt("announcer_sms_pause"));
		long end = System.currentTimeMillis() + 10000;
		while (nextAlarm() != armedAt + 62000 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(armedAt + 62000, nextAlarm());

		click(sms, "announcer_test");
		assertEquals("Text from Test caller", ready().getLastSpokenText());
	}

	@Test
	public void contactsTabIsTheAnnouncerSection() {
		AnnouncerActivity activity = Robolectric.buildActivity(AnnouncerActivity.class).setup().get();
		CTPreferenceFragment contacts = (CTPreferenceFragment) tab(activity, 3, "filter");
		assertNull(contacts.findPreference("filter_contacts_anonymous"));
		assertTrue(contacts.findPreference("filter_contacts_unknown").getSummary().toString()
				.endsWith(app.getString(R.string.num_filter_announce_unk_extra)));
	}

	// ---- job 4: MainActivity's announcer toggle

	@Test
	@Config(qualifiers = "h1200dp")
	public void mainToggleChecksTtsDataThenSmsIsSpoken() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		((TogglePref) main.findPreference("announcer")).getToggleButton().performClick();
		Intent check = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(main).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		assertTrue(CTApp.getBoolean("announcer"));

		set("announcer_number", true);
		sms("5550109", "Hello");
		ShadowTextToSpeech tts = ready();
		await(tts, 1);
		assertEquals("New message from 5_5_5_0_1_0_9", tts.getLastSpokenText());
	}
}
