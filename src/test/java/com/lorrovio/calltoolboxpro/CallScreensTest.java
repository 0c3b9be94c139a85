package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.CallSessionTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorrovio.calltoolboxpro.activity.AutoAnswerActivity;
import com.lorrovio.calltoolboxpro.activity.AutospeakerActivity;
import com.lorrovio.calltoolboxpro.activity.BtActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The settings screens of auto answer, smart answer, auto speaker, Bluetooth and vibration. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

	@Before
	public void setUp() throws Exception {
		fresh();
	}

	/** A tap on the preference's row, as the list of the screen hands it on. */
	static void click(PreferenceScreen screen, String key) {
		ListAdapter rows = screen.getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (key.equals(((Preference) rows.getItem(i)).getKey())) {
				screen.onItemClick(null, null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void addSensor(int type) {
		shadowOf(CTApp.getSensorManager()).addSensor(ShadowSensor.newInstance(type));
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void autoAnswerScreenSetsHeadsetVolumeIconAndTimeOutThatEndsAutoAnswer() {
		prefs("auto_answer", true);
		AutoAnswerActivity activity = Robolectric.buildActivity(AutoAnswerActivity.class).setup().get();
		CTPreferenceFragment settings = (CTPreferenceFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
		PreferenceScreen screen = settings.getPreferenceScreen();
		click(screen, "volume_headset");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.vol_enable)).setChecked(true);
		((SeekBar) dialog.findViewById(R.id.volBar)).setProgress(5);
		ok();
		assertEquals(5, CTApp.getInt("volume_headset", -1));
		assertTrue(settings.findPreference("volume_headset").getSummary().toString().endsWith(" (Level 5)"));

		click(screen, "auto_answer_show_icon");
		assertNotNull(shadowOf(CTApp.getNotificationManager()).getNotification(2));

		Calendar today = Calendar.getInstance();
		Calendar at = (Calendar) today.clone();
		at.add(Calendar.MINUTE, 2);
		click(screen, "auto_answer_time_out_enabled");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.alert_time_enable)).setChecked(true);
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.alert_time_picker);
		picker.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(at.get(Calendar.MINUTE));
		ok();
		if (at.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
			assertEquals("a time past midnight is in the past for today",
					activity.getString(R.string.auto_answer_timeout_msg_err_past), ShadowToast.getTextOfLatestToast());
			return;
		}
		String time = String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		assertEquals(time, CTApp.getPrefString("auto_answer_time_out"));
		assertTrue(settings.findPreference("auto_answer_time_out_enabled").getSummary().toString().endsWith(" (" + time + ")"));
		ScheduledAlarm alarm = shadowOf(CTApp.getAlarmManager()).peekNextScheduledAlarm();
		assertEquals(at.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);
		shadowOf(CTApp.getAlarmManager()).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(CTApp.getBoolean("auto_answer"));
		assertNull(shadowOf(CTApp.getNotificationManager()).getNotification(2));
	}

	@Test
	public void smartAnswerScreenChecksTheSensorsAndKeepsOnEarAndProximityRejectApart() {
		prefs("smart_answer", true);
		SmartAnswerActivity activity = Robolectric.buildActivity(SmartAnswerActivity.class).setup().get();
		assertEquals(activity.getString(R.string.msg_none_sensor), alert());
		assertFalse(CTApp.getBoolean("smart_answer"));
		assertFalse(activity.findPreference("smart_answer_a_on_ear").isEnabled());
		assertFalse(activity.findPreference("smart_answer_shaking_action_i").isEnabled());

		addSensor(Sensor.TYPE_PROXIMITY);
		addSensor(Sensor.TYPE_ACCELEROMETER);
		prefs("smart_answer_proxim_action", 3);
		activity = Robolectric.buildActivity(SmartAnswerActivity.class).setup().get();
		click(activity.getPreferenceScreen(), "smart_answer_a_on_ear");
		assertTrue(CTApp.getBoolean("smart_answer_a_on_ear"));
		assertEquals("reject by proximity is given up", 0, CTApp.getPrefInt("smart_answer_proxim_action"));
		click(activity.getPreferenceScreen(), "smart_answer_proxim_action_i");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, CTApp.getPrefInt("smart_answer_proxim_action"));
		assertFalse(((CheckBoxPreference) activity.findPreference("smart_answer_a_on_ear")).isChecked());
		assertFalse(CTApp.getBoolean("smart_answer_a_on_ear"));
	}

	@Test
	public void autospeakerScreenNeedsTheProximitySensorAndSetsTheSpeakerVolume() {
		prefs("autospeaker", true, "screen_on", 2);
		AutospeakerActivity activity = Robolectric.buildActivity(AutospeakerActivity.class).setup().get();
		assertEquals(activity.getString(R.string.msg_none_proxim_sensor), alert());
		assertFalse(CTApp.getBoolean("autospeaker"));
		assertEquals(0, CTApp.getPrefInt("screen_on"));
		assertFalse(activity.findPreference("volume_speaker").isEnabled());

		addSensor(Sensor.TYPE_PROXIMITY);
		activity = Robolectric.buildActivity(AutospeakerActivity.class).setup().get();
		click(activity.getPreferenceScreen(), "volume_speaker");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.vol_enable)).setChecked(true);
		((SeekBar) dialog.findViewById(R.id.volBar)).setProgress(6);
		ok();
		assertEquals(6, CTApp.getInt("volume_speaker", -1));
	}

	@Test
	public void bluetoothAndVibratorScreens() {
		PreferenceActivity bt = Robolectric.buildActivity(BtActivity.class).setup().get();
		click(bt.getPreferenceScreen(), "bt_call");
		assertTrue(CTApp.getBoolean("bt_call"));

		prefs("vibrator_mode", 3);
		ActivityController<VibratorActivity> controller = Robolectric.buildActivity(VibratorActivity.class).setup();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) warning.findViewById(R.id.dlg_msg)).getText().toString().startsWith("Android 4.1 and later"));
		((CheckBox) warning.findViewById(R.id.dontShowChk)).setChecked(true);
		ok();
		assertTrue(CTApp.getBoolean("vibrator_show_warn_mute"));
		click(controller.get().getPreferenceScreen(), "vibrator_test");
		assertArrayEquals(new long[] {0, 500, 120, 500}, vibration());
		controller.pause();
		assertTrue("READ_LOGS is granted here", CTApp.getBoolean("read_logs_perm"));
	}
}
