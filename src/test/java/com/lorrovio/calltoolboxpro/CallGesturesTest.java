/*
 * Feeds proximity and accelerometer readings to the app's listeners during calls and checks what
 * gestures, auto speaker and the call-control dialog do. setUp registers a proximity sensor with a
 * maximum range of 5 and an accelerometer, so a proximity value of 0 reads as covered and 5 as
 * uncovered. sense delivers one event to every listener and settles. ring and shake time things
 * with SystemClock.sleep, which under Robolectric moves the simulated clock forward. presses
 * counts across a test, so each assertion gives the running total.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.CallSessionTest.NUM;
import static com.lorrovio.calltoolboxpro.CallSessionTest.plug;
import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.ShakeDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Gestures, auto speaker and the call controls, on the phone's proximity sensor and accelerometer. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lorrovio.calltoolboxpro")
public class CallGesturesTest {
	Sensor proximity;
	Sensor accel;

	@Before
	public void setUp() throws Exception {
		reset();
		proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// With a range of 5, a reading of 5 is the far end and 0 is covered.
		shadowOf(proximity).setMaximumRange(5);
		accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(CTApp.getSensorManager()).addSensor(proximity);
		shadowOf(CTApp.getSensorManager()).addSensor(accel);
		// Auto speaker stays off unless a test turns it on, so it cannot act during the gesture
		// tests.
		prefs("app_enabled", true, "smart_answer", true, "autospeaker", false);
	}

	void sense(Sensor sensor, float... values) {
		shadowOf(CTApp.getSensorManager()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
		settle();
	}

	/** Rings; a second later the phone is past the in-pocket and face-down-at-start checks. */
	static void ring(String number) {
		phone(1, number);
		settle();
		SystemClock.sleep(1000);
	}

	static String notification() {
		Notification n = shadowOf(CTApp.getNotificationManager()).getNotification(1);
		// The gesture notifications are told apart by their ticker text.
		return n == null ? null : n.tickerText.toString();
	}

	/** The phone at rest, then three strong jolts over 560 ms. */
	void shake() {
		// Gravity along z alone is the phone lying face up.
		sense(accel, 0, 0, 9.8f);
		// The gaps add up to 110 + 150 + 150 + 10 + 10 + 130 = 560 ms.
		int[] gaps = {110, 150, 150, 10, 10, 130};
		for (int i = 0; i < gaps.length; i++) {
			SystemClock.sleep(gaps[i]);
			// Readings go 15, 0, 15, 15, 15, 0 on all three axes, so strong readings alternate
			// with still ones.
			float v = i == 1 || i == 5 ? 0 : 15;
			sense(accel, v, v, v);
		}
	}

	@Test
	public void ringingGesturesAnswerSilenceOrRejectAsSet() {
		// 1 answers, 2 silences and 3 rejects, matching the three lines of the reminder.
		prefs("smart_answer_proxim_action", 1, "smart_answer_flip_action", 2, "smart_answer_shaking_action", 3, "smart_answer_show_reminder", true);
		ring(NUM);
		View hint = ShadowToast.getLatestToast().getView();
		assertEquals("To answer: cover the proximity sensor\nTo silence: turn face down\nTo reject: shake the phone",
				((TextView) hint.findViewById(R.id.remindMsg)).getText().toString());
		// Gravity along negative z is the phone turned face down.
		sense(accel, 0, 0, -9.8f);
		assertEquals(AudioManager.RINGER_MODE_SILENT, CTApp.getAudioManager().getRingerMode());
		assertEquals("Ringer silenced by gesture", notification());
		sense(proximity, 0);
		assertEquals(1, presses());
		assertEquals("Call answered by gesture", notification());
		phone(0, NUM);

		// A new number for each call, and each call goes idle before the next rings.
		ring("5550000002");
		shake();
		assertEquals(2, presses());
		assertEquals("Call rejected by gesture", notification());
		phone(0, "5550000002");

		// The reject action bound to proximity also counts as a press.
		prefs("smart_answer_proxim_action", 3);
		ring("5550000003");
		sense(proximity, 0);
		assertEquals(3, presses());
	}

	@Test
	public void aPhoneLyingStillIsNoShake() {
		ShakeDetector detector = ShakeDetector.getInstance();
		for (int i = 0; i < 3; i++) {
			// Three identical face-up readings, one after another, must never count as a shake.
			assertFalse(detector.detectShake(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] {0, 0, 9.8f}).build()));
		}
	}

	@Test
	public void silencingAnImportantCallLeavesTheSilentRingerAfterIt() {
		prefs("smart_answer_flip_action", 2, "important_call", true, "important_call_mode", 0, "filter_contacts_enabled_important_call", true);
		ContactUtils.insertNumber(0, "Ann", NUM, 0, 1, 3);
		AudioManager audio = CTApp.getAudioManager();
		// The user's own ringer mode is silent before the important call raises it.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		ring(NUM);
		assertEquals("the important call rings", AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		sense(accel, 0, 0, -9.8f);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		phone(0, NUM);
		assertEquals("the user's silent ringer after the call", AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void raisedToTheEarAnswersAndTakenOffTheEarEnds() {
		prefs("smart_answer_a_on_ear", true, "smart_answer_e_off_ear", true, "smart_answer_e_delay", 1);
		ring(NUM);
		sense(proximity, 0);
		// One reading in the ear position is not enough; the second identical reading answers.
		sense(accel, 3, 9, 1);
		assertEquals(0, presses());
		sense(accel, 3, 9, 1);
		assertEquals(1, presses());
		phone(2, NUM);
		// Uncovering the sensor during the call counts as taking the phone off the ear and ends
		// it.
		sense(proximity, 5);
		assertEquals(2, presses());
		assertEquals("Call ended by gesture", notification());
		phone(0, NUM);

		// With smart_answer_e_close, covering the sensor during a call also ends it.
		prefs("smart_answer_e_close", true);
		ring(NUM);
		phone(2, NUM);
		sense(proximity, 0);
		assertEquals("covered during the call", 3, presses());
	}

	@Test
	public void callControlsTurnGesturesOffForThisCallOnly() {
		prefs("smart_answer_proxim_action", 1, "smart_answer_controlbtn", true);
		ring(NUM);
		Dialog controls = ShadowDialog.getLatestDialog();
		ToggleButton gestures = (ToggleButton) controls.findViewById(R.id.gesBtn);
		assertTrue(controls.isShowing() && gestures.isChecked() && gestures.getVisibility() == View.VISIBLE);
		// The toggle affects only the current call, as the next ring shows.
		gestures.performClick();
		assertEquals("Gestures off for this call", ShadowToast.getTextOfLatestToast());
		sense(proximity, 0);
		assertEquals(0, presses());
		phone(0, NUM);

		ring(NUM);
		sense(proximity, 0);
		assertEquals("gestures are on again for the next call", 1, presses());
	}

	@Test
	public void autoSpeakerIsOnAwayFromTheEarAndOffNearItOrWithAHeadset() {
		prefs("smart_answer", false, "autospeaker", true, "autospeaker_init", true, "autospeaker_delay", 0, "volume_speaker", 3, "screen_on", 1);
		AudioManager audio = CTApp.getAudioManager();
		// Stream 0 is AudioManager.STREAM_VOICE_CALL; its volume is saved so the restore near the
		// ear can be checked.
		int volume = audio.getStreamVolume(0);
		ring(NUM);
		phone(2, NUM);
		settle();
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(3, audio.getStreamVolume(0));
		assertTrue(PhoneControl.getProximityWakeLock().isHeld());
		// Near the ear the speaker goes off, the volume returns to what it was and the proximity
		// wake lock is released.
		sense(proximity, 0);
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(volume, audio.getStreamVolume(0));
		assertFalse(PhoneControl.getProximityWakeLock().isHeld());
		sense(proximity, 5);
		assertTrue(audio.isSpeakerphoneOn());
		// With the speaker on, turning the screen off makes the app take the wake-up lock.
		CTApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		settle();
		assertTrue("the screen wakes in speaker mode", PhoneControl.getWakeUpWakeLock().isHeld());
		// Plugging in a headset turns the speaker off.
		plug("Headset", 1);
		assertFalse(audio.isSpeakerphoneOn());
	}
}
