/*
 * Drives the feature settings screens in Robolectric and checks what each one leaves in the shared
 * preferences, notifications, alarms and dialogs. Each test seeds preferences with prefs(), builds
 * the activity, and clicks preferences or dialog buttons through the TestSupport helpers. Results
 * are read back through CTApp's static getters and the framework shadows. The sensor-dependent
 * screens are built twice: once with no sensors, and again after addSensor has registered them, so
 * the second build sees the new sensor list.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.CallSessionTest.vibration;
import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorrovio.calltoolboxpro.activity.AutoAnswerActivity;
import com.lorrovio.calltoolboxpro.activity.AutospeakerActivity;
import com.lorrovio.calltoolboxpro.activity.SmartAnswerActivity;
import com.lorrovio.calltoolboxpro.activity.VibratorActivity;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The settings screens of auto answer, smart answer, auto speaker, Bluetooth and vibration. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

	@Before
	public void setUp() throws Exception {
		// Clears what the previous test left, such as preferences, alarms, notifications and
		// registered sensors, so each test starts from the same state.
		reset();
	}

	static void addSensor(int type) {
		// Registers the sensor with the shadow of the app's SensorManager. Only activities built
		// after this call see it, so it must come before buildActivity.
		shadowOf(CTApp.getSensorManager()).addSensor(ShadowSensor.newInstance(type));
	}

	static String alert() {
		// Reads the message of the dialog that the dialog() helper returns. Right after setup,
		// that is the screen's missing-sensor alert.
		return shadowOf(dialog()).getMessage().toString();
	}

	/** The time-out is a time of today: 14:00 is ahead, as the local clock shows midday (TestSupport). */
	@Test
	public void autoAnswerScreenSetsIconAndTimeOutThatEndsAutoAnswer() {
		prefs("auto_answer", true);
		AutoAnswerActivity activity = Robolectric.buildActivity(AutoAnswerActivity.class).setup().get();
		CTPreferenceFragment settings = (CTPreferenceFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
		PreferenceScreen screen = settings.getPreferenceScreen();
		// Showing the icon posts notification id 2, which the time-out alarm later removes.
		clickPref(screen, "auto_answer_show_icon");
		assertNotNull(shadowOf(CTApp.getNotificationManager()).getNotification(2));

		clickPref(screen, "auto_answer_time_out_enabled");
		((CheckBox) dialog().findViewById(R.id.alert_time_enable)).setChecked(true);
		TimePicker picker = (TimePicker) dialog().findViewById(R.id.alert_time_picker);
		picker.setCurrentHour(14);
		picker.setCurrentMinute(0);
		// Confirming stores the time as "HH:mm", appends it in parentheses to the summary, and
		// schedules the time-out alarm.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("14:00", CTApp.getPrefString("auto_answer_time_out"));
		assertTrue(settings.findPreference("auto_answer_time_out_enabled").getSummary().toString().endsWith(" (14:00)"));
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 14);
		at.set(Calendar.MINUTE, 0);
		ScheduledAlarm alarm = alarm(P + "alarmre.autoAnswerTimeout");
		// The times are compared in whole minutes because the Calendar keeps the current seconds
		// and milliseconds. For example, 14:00:37 and 14:00:00 both give the same result when
		// divided by 60000.
		assertEquals(at.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);

		// A time already past today is refused.
		clickPref(screen, "auto_answer_time_out_enabled");
		((TimePicker) dialog().findViewById(R.id.alert_time_picker)).setCurrentHour(9);
		press(DialogInterface.BUTTON_POSITIVE);
		// The refused 9:00 leaves the stored 14:00 and its alarm in place, so the same alarm
		// object can still be fired below.
		assertEquals(activity.getString(R.string.auto_answer_timeout_msg_err_past), ShadowToast.getTextOfLatestToast());
		assertEquals("14:00", CTApp.getPrefString("auto_answer_time_out"));

		// Firing the alarm and idling the main looper runs the receiver. It switches auto answer
		// off and cancels notification 2.
		shadowOf(CTApp.getAlarmManager()).fireAlarm(alarm);
		idle();
		assertFalse(CTApp.getBoolean("auto_answer"));
		assertNull(shadowOf(CTApp.getNotificationManager()).getNotification(2));
	}

	@Test
	public void smartAnswerScreenChecksTheSensorsAndKeepsOnEarAndProximityRejectApart() {
		prefs("smart_answer", true);
		SmartAnswerActivity activity = Robolectric.buildActivity(SmartAnswerActivity.class).setup().get();
		// With no sensors registered, the screen shows the none-sensor alert, clears smart_answer
		// and disables the preferences that depend on the sensors.
		assertEquals(activity.getString(R.string.msg_none_sensor), alert());
		assertFalse(CTApp.getBoolean("smart_answer"));
		assertFalse(activity.findPreference("smart_answer_a_on_ear").isEnabled());
		assertFalse(activity.findPreference("smart_answer_shaking_action_i").isEnabled());

		addSensor(Sensor.TYPE_PROXIMITY);
		addSensor(Sensor.TYPE_ACCELEROMETER);
		// Proximity action 3 is the value that on-ear answering displaces. Choosing it again
		// afterwards shows that the two exclude each other in both directions.
		prefs("smart_answer_proxim_action", 3);
		activity = Robolectric.buildActivity(SmartAnswerActivity.class).setup().get();
		clickPref(activity.getPreferenceScreen(), "smart_answer_a_on_ear");
		assertTrue(CTApp.getBoolean("smart_answer_a_on_ear"));
		assertEquals("reject by proximity is given up", 0, CTApp.getPrefInt("smart_answer_proxim_action"));
		clickPref(activity.getPreferenceScreen(), "smart_answer_proxim_action_i");
		// idle() lets the list dialog's click handler run before the preferences are read.
		shadowOf(dialog()).clickOnItem(3);
		idle();
		assertEquals(3, CTApp.getPrefInt("smart_answer_proxim_action"));
		assertFalse(((CheckBoxPreference) activity.findPreference("smart_answer_a_on_ear")).isChecked());
		assertFalse(CTApp.getBoolean("smart_answer_a_on_ear"));
	}

	@Test
	public void autospeakerScreenNeedsTheProximitySensor() {
		// screen_on starts at 2, and the screen must reset it to 0 when no proximity sensor
		// exists.
		prefs("autospeaker", true, "screen_on", 2);
		AutospeakerActivity activity = Robolectric.buildActivity(AutospeakerActivity.class).setup().get();
		assertEquals(activity.getString(R.string.msg_none_proxim_sensor), alert());
		assertFalse(CTApp.getBoolean("autospeaker"));
		assertEquals(0, CTApp.getPrefInt("screen_on"));
		assertFalse(activity.findPreference("volume_speaker").isEnabled());

		addSensor(Sensor.TYPE_PROXIMITY);
		// autospeaker is set again because the first build cleared it.
		prefs("autospeaker", true);
		activity = Robolectric.buildActivity(AutospeakerActivity.class).setup().get();
		assertTrue(CTApp.getBoolean("autospeaker"));
		assertTrue(activity.findPreference("volume_speaker").isEnabled());
	}

	@Test
	public void vibratorScreenWarnsUntilToldNotToAndTestsThePattern() {
		prefs("vibrator_mode", 3);
		ActivityController<VibratorActivity> controller = Robolectric.buildActivity(VibratorActivity.class).setup();
		AlertDialog warning = dialog();
		assertTrue(((TextView) warning.findViewById(R.id.dlg_msg)).getText().toString().startsWith("Android 4.1 and later"));
		((CheckBox) warning.findViewById(R.id.dontShowChk)).setChecked(true);
		// Pressing OK with "don't show" checked is what stores vibrator_show_warn_mute.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(CTApp.getBoolean("vibrator_show_warn_mute"));
		clickPref(controller.get().getPreferenceScreen(), "vibrator_test");
		// The test pattern in the vibrator's on/off form: no delay, 500 ms on, 120 ms off, then
		// 500 ms on.
		assertArrayEquals(new long[] {0, 500, 120, 500}, vibration());
		// read_logs_perm is written when the screen pauses, so it is checked only after pause().
		controller.pause();
		assertTrue("READ_LOGS is granted here", CTApp.getBoolean("read_logs_perm"));
	}
}
