/*
 * Robolectric tests of the announcer in three groups: spoken incoming calls, spoken SMS with its
 * repeat alarm, and the AnnouncerActivity settings tabs. Each test sets preferences through
 * TestSupport and drives a call or message through helpers such as phone and sms. It then reads
 * what the TextToSpeech shadow spoke, whether the engine shut down, and the audio streams it
 * changed. setUp calls reset and keeps the CTApp it returns.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.lorrovio.calltoolboxpro.activity.AnnouncerActivity;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.tools.SmsAnnouncer;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The announcer: callers and SMS senders spoken through the TextToSpeech shadow. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncerTest {
	/**
	 * Alarm action for repeated SMS announcements, looked up with alarm() and checked by
	 * assertDue.
	 */
	static final String SPEAK_SMS = P + "alarmre.speakSMS";
	CTApp app;

	@Before
	public void setUp() throws Exception {
		app = reset();
	}

	/** The engine binds and reports success to the announcer that created it. */
	static ShadowTextToSpeech ready() {
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	/** The engine speaks on ScheduledTask's pool and reports each utterance done through the main looper; the announcer ends with the last. */
	static ShadowTextToSpeech spoken() {
		ShadowTextToSpeech tts = ready();
		until(tts::isShutdown);
		return tts;
	}

	// ---- job 1: incoming call

	@Test
	public void incomingCallSpeaksListedCallerInFormatTimesAtCallVolume() {
		// Worked numbers: times 2 gives two utterances, the format fills %s with the listed name,
		// and volume 6 replaces the alarm stream's 3 only while speaking.
		prefs("app_enabled", true, "announcer", true, "announcer_call", true, "filter_contacts_enabled_announcer", true,
				"announcer_call_text", "Call from %s", "announcer_call_times", 2, "announcer_call_pause", 500,
				"volume_ann_call", 6);
		ContactUtils.insertNumber(0, "Alice", "5550101", 0, 1, 5);
		AudioManager audio = CTApp.getAudioManager();
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);

		phone(1, "5550101");
		ShadowTextToSpeech tts = ready();
		// Checked right after init, before idle lets the speech finish.
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		idle();

		assertEquals(Arrays.asList("Call from Alice", "Call from Alice"), tts.getSpokenTextList());
		assertTrue(tts.isShutdown());
		// After shutdown the alarm volume is back to the value set before the call.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void mutedRingAnnouncementStopsOnAnswerScreenOffAndEnd() {
		// Three rings with the ring stream muted, each ended by a different event: answering, the
		// screen turning off, and the call ending.
		prefs("app_enabled", true, "announcer", true, "announcer_call", true, "announcer_number", true,
				"announcer_call_times", 0, "announcer_call_mute", true);
		AudioManager audio = CTApp.getAudioManager();

		phone(1, "5550102");
		ShadowTextToSpeech answered = ready();
		assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
		phone(2, null);
		assertTrue(answered.isShutdown());
		assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
		// The number is spoken with its digits separated by underscores.
		assertEquals(Collections.singletonList("5_5_5_0_1_0_2"), answered.getSpokenTextList());
		phone(0, null);

		phone(1, "5550103");
		ShadowTextToSpeech screenOff = ready();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(screenOff.isShutdown());
		// Screen off stops the speech but leaves the ring muted; the unmute comes only after the
		// call ends and two seconds of looper time pass.
		assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
		phone(0, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));

		phone(1, "5550112");
		ShadowTextToSpeech ended = ready();
		phone(0, null);
		// Ending the call while it rings shuts the engine down as well.
		assertTrue(ended.isShutdown());
	}

	@Test
	public void filteredUnknownAndHiddenCallersAreNotSpoken() {
		prefs("app_enabled", true, "announcer", true, "announcer_call", true, "filter_contacts_enabled_announcer", true,
				"filter_contacts_unknown_announcer", true);

		// Unknown numbers pass the filter, yet are spoken only with "speak numbers" on.
		phone(1, "5550104");
		phone(0, null);
		// No engine is created at all, not just silenced.
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
		prefs("announcer_number", true);
		phone(1, "5550104");
		assertEquals("5_5_5_0_1_0_4", ready().getLastSpokenText());
		phone(0, null);
		TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();

		// Hidden caller: no number at all.
		phone(1, null);
		phone(0, null);
		// Filter without the unknown row: only listed numbers.
		prefs("filter_contacts_unknown_announcer", false);
		phone(1, "5550105");
		phone(0, null);
		// Both the hidden caller and the unlisted number left the last engine in place, so neither
		// created a new one.
		assertSame(last, ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	// ---- job 2: incoming SMS

	/** The phone's SMS app stores the message in the inbox, unread. */
	static void inbox(String from) {
		// read 0 marks the message unread, which keeps the repeat alarm going in the SMS test.
		insert("content://sms/inbox", "address", from, "date", System.currentTimeMillis(), "read", 0, "body", "-");
	}

	@Test
	public void smsSpeaksSenderAndTextThenAlarmRepeatsUntilRead() throws Exception {
		// readcontent adds the message body as a second utterance after the sender line. Pause 1
		// goes with the 62000 expected below, the same pairing the SMS tab test checks.
		prefs("app_enabled", true, "announcer", true, "announcer_sms", true, "filter_contacts_enabled_announcer", true,
				"announcer_sms_text", "Message from %s", "announcer_readcontent", true, "announcer_sms_times", 3,
				"announcer_sms_pause", 1);
		ContactUtils.insertNumber(0, "Bob", "5550106", 0, 1, 5);
		inbox("5550106");

		long before = System.currentTimeMillis();
		sms("5550106", "See you at six");
		ShadowTextToSpeech first = spoken();
		assertEquals(Arrays.asList("Message from Bob", "See you at six"), first.getSpokenTextList());
		assertDue(SPEAK_SMS, 62000, before, "tts_alarm_last_time");

		// Firing while the inbox row is still unread repeats both utterances and leaves an alarm
		// set.
		shadowOf(CTApp.getAlarmManager()).fireAlarm(alarm(SPEAK_SMS));
		idle();
		assertEquals(first.getSpokenTextList(), spoken().getSpokenTextList());
		assertTrue(alarm(SPEAK_SMS) != null);

		// Once every message is read, firing speaks nothing new and clears the tts_alarm_num
		// preference.
		update("content://sms", "read", 1);
		TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(CTApp.getAlarmManager()).fireAlarm(alarm(SPEAK_SMS));
		idle();
		assertSame(last, ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertFalse(CTApp.hasPref("tts_alarm_num"));
	}

	@Test
	public void smsDuringCallIsSpokenWhenCallEnds() throws Exception {
		prefs("app_enabled", true, "announcer", true, "announcer_sms", true, "announcer_number", true);

		phone(1, "5550107");
		sms("5550108", "Hi");
		// No engine exists while the phone rings; the message waits for the call to end.
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
		phone(0, null);

		// Without announcer_sms_text the default format is used, and the unlisted sender is spoken
		// as its number.
		assertEquals("New message from 5_5_5_0_1_0_8", spoken().getLastSpokenText());
	}

	@Test
	public void listedSenderNameIsNotSpokenForTheNextUnknownSender() throws Exception {
		prefs("app_enabled", true, "announcer", true, "announcer_sms", true, "announcer_number", true,
				"filter_contacts_enabled_announcer", true, "filter_contacts_unknown_announcer", true);
		ContactUtils.insertNumber(0, "Dave", "5550110", 0, 1, 5);

		sms("5550110", "One");
		assertEquals("New message from Dave", spoken().getLastSpokenText());
		sms("5550111", "Two");
		// The second sender must be spoken by number, so the name found for the first must not
		// carry over.
		assertEquals("New message from 5_5_5_0_1_1_1", spoken().getLastSpokenText());
	}

	// ---- job 3: AnnouncerActivity

	@Test
	public void generalTabOpensTtsSettingsAndSpeaksTestAtMaxVolume() {
		AudioManager audio = CTApp.getAudioManager();
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		AnnouncerActivity activity = Robolectric.buildActivity(AnnouncerActivity.class).setup().get();
		// The general tab's fragment is looked up by its tag in the support fragment manager.
		CTPreferenceFragment general = (CTPreferenceFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");

		clickPref(general.getPreferenceScreen(), "announcer_tss");
		assertEquals("com.android.settings.TextToSpeechSettings",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		clickPref(general.getPreferenceScreen(), "announcer_test");
		ShadowTextToSpeech tts = ready();
		assertEquals("Test caller", tts.getLastSpokenText());
		assertEquals("Announcing \"Test caller\"", ShadowToast.getTextOfLatestToast());
		// The test announcement raises the alarm stream from 0 to its maximum while speaking.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(tts.isShutdown());
		// One second later the engine is shut down, the volume is back to 0, and the
		// warn_notif_vol toast is the latest.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(app.getString(R.string.warn_notif_vol), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callTabEditsFormatTimesVolumeAndTestsTheFormat() {
		AnnouncerActivity activity = Robolectric.buildActivity(AnnouncerActivity.class).setup().get();
		CTPreferenceFragment call = tab(activity, 1, "callsettings");

		clickPref(call.getPreferenceScreen(), "announcer_call_text");
		EditText text = dialog().findViewById(R.id.text_content);
		// The call format dialog starts with the bare placeholder %s.
		assertEquals("%s", text.getText().toString());
		text.setText("Incoming call from %s, pick it up");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Incoming call from %s, pick it up", CTApp.getPrefString("announcer_call_text"));

		Preference pause = call.findPreference("announcer_call_pause_i");
		clickPref(call.getPreferenceScreen(), "announcer_call_times_i");
		// Item index 3 stores 3 times, after which the pause preference is enabled.
		shadowOf(dialog()).clickOnItem(3);
		idle();
		assertEquals(3, CTApp.getPrefInt("announcer_call_times"));
		assertTrue(pause.isEnabled());

		// In the volume dialog the checkbox is clicked before the seek bar is set; the saved value
		// 4 is then used by the test announcement.
		clickPref(call.getPreferenceScreen(), "volume_ann_call");
		((CheckBox) dialog().findViewById(R.id.vol_enable)).performClick();
		((SeekBar) dialog().findViewById(R.id.volBar)).setProgress(4);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(4, CTApp.getPrefInt("volume_ann_call"));

		clickPref(call.getPreferenceScreen(), "announcer_test");
		ShadowTextToSpeech tts = ready();
		// The saved format is applied to the sample name Test caller.
		assertEquals("Incoming call from Test caller, pick it up", tts.getLastSpokenText());
		assertEquals(4, CTApp.getAudioManager().getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void smsTabSetsTextTimesAndPauseChangeReArmsTheAlarm() throws Exception {
		prefs("announcer_sms", true);
		AnnouncerActivity activity = Robolectric.buildActivity(AnnouncerActivity.class).setup().get();
		CTPreferenceFragment sms = tab(activity, 2, "smssettings");
		Preference notif = sms.findPreference("announcer_notif");
		// announcer_notif starts disabled with SMS announcing on, before a times value is picked.
		assertFalse(notif.isEnabled());

		clickPref(sms.getPreferenceScreen(), "announcer_sms_text");
		EditText text = dialog().findViewById(R.id.text_content);
		assertEquals(app.getString(R.string.announcer_sms_def_text), text.getText().toString());
		text.setText("Text from %s");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Text from %s", CTApp.getPrefString("announcer_sms_text"));

		clickPref(sms.getPreferenceScreen(), "announcer_sms_times_i");
		shadowOf(dialog()).clickOnItem(2);
		idle();
		assertEquals(2, CTApp.getPrefInt("announcer_sms_times"));
		// Picking 2 times enables it.
		assertTrue(notif.isEnabled());

		// An alarm is armed first so that the pause change has something to re-arm;
		// tts_alarm_last_time holds the arm time.
		AlarmScheduler.scheduleSpeakSmsAlarm(new Bundle(), SmsAnnouncer.getPauseMillis(), 0);
		long armedAt = CTApp.getPrefLong("tts_alarm_last_time");
		clickPref(sms.getPreferenceScreen(), "announcer_sms_pause_i");
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals(1, CTApp.getPrefInt("announcer_sms_pause"));
		settle();
		// The re-armed alarm keeps the original arm time as its base: armedAt plus 62000 for pause
		// 1.
		assertEquals(armedAt + 62000, alarm(SPEAK_SMS).triggerAtTime);

		clickPref(sms.getPreferenceScreen(), "announcer_test");
		// The SMS test uses the edited format with the sample name.
		assertEquals("Text from Test caller", ready().getLastSpokenText());
	}
}
