/*
 * Sends boot and charger broadcasts to the app after firstLaunch and checks their effects. Boot
 * must show the auto-answer icon notification and re-arm an alarm, named under P, for each feature
 * whose setting is on. The charger must turn Bluetooth on and off again only if it turned it on,
 * and must wait out a call. power sends the battery status as a sticky broadcast before the power
 * broadcast, so a receiver that reads the battery state at that point gets the new status. Idling
 * the main looper between plugging and unplugging lets delayed work run.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Boot (issue 11, job 5) and charger (job 6) broadcasts as the system sends them. */
@RunWith(RobolectricTestRunner.class)
public class BootChargerTest {
	CTApp app;
	BluetoothAdapter bt;

	@Before
	public void setUp() throws Exception {
		app = firstLaunch();
		bt = CTApp.getBluetoothAdapter();
	}

	@Test
	public void bootReArmsAlarmsAndShowsAutoAnswerIcon() {
		CTApp.putBooleanAndCommit("auto_answer", true);
		CTApp.putBooleanAndCommit("auto_answer_show_icon", true);
		CTApp.putBooleanAndCommit("important_call", true);
		CTApp.putBooleanAndCommit("important_call_notify", true);
		CTApp.putIntAndCommit("important_call_alarm_count", 2);
		CTApp.putIntAndCommit("important_call_notify_times", 3);
		CTApp.putBooleanAndCommit("announcer_sms", true);
		CTApp.putIntAndCommit("tts_alarm_count", 2);
		CTApp.putIntAndCommit("announcer_sms_times", 0);
		CTApp.putIntAndCommit("recorder_autoclean", 7);
		CTApp.putBooleanAndCommit("scheduler", true);
		// The schedule's id and its "3" value make up the alarm name checked below.
		long id = CallToolboxDatabase.getInstance(app).insertSchedule("Gym", "3", null, 1, "07:00");

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();

		// Notification 2 is the one shown for the auto-answer icon.
		assertNotNull(shadowOf(CTApp.getNotificationManager()).getNotification(2));
		assertNotNull(alarm(P + "urgentcall"));
		assertNotNull(alarm(P + "alarmre.speakSMS"));
		assertNotNull(alarm(P + "alarmre.cleanRec"));
		assertNotNull(alarm(P + "scheduleTask_" + id + "_3"));

		// The speak-SMS alarm is cancelled first, so if it is present after the second boot, that
		// boot re-armed it, here with a count of 2 and a limit of 3.
		AlarmScheduler.cancelSpeakSmsAlarm();
		CTApp.putIntAndCommit("announcer_sms_times", 3);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNotNull("the third of three announcements is still due", alarm(P + "alarmre.speakSMS"));
	}

	/** The charger is plugged or unplugged: the sticky battery state, then the power broadcast. */
	void power(int status, String action) {
		// Sticky, so the battery status stays readable after the broadcast is delivered.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status));
		app.sendBroadcast(new Intent(action));
		idle();
	}

	void charging() {
		power(BatteryManager.BATTERY_STATUS_CHARGING, Intent.ACTION_POWER_CONNECTED);
	}

	void unplugged() {
		power(BatteryManager.BATTERY_STATUS_DISCHARGING, Intent.ACTION_POWER_DISCONNECTED);
	}

	@Test
	public void chargerTurnsBluetoothOnAndOffAgainOnlyIfItTurnedItOn() {
		CTApp.putBooleanAndCommit("auto_bluetooth", true);
		CTApp.putBooleanAndCommit("bt_charging", true);
		// Bluetooth starts off, so turning it on can only come from the charger handling.
		shadowOf(bt).setEnabled(false);

		charging();
		assertTrue(bt.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		unplugged();
		assertFalse(bt.isEnabled());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// This time the user turned Bluetooth on before plugging in, so unplugging must leave it
		// on.
		shadowOf(bt).setEnabled(true);
		charging();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		unplugged();
		assertTrue("Bluetooth the user turned on stays on", bt.isEnabled());
	}

	@Test
	public void chargerWaitsForTheCallToEndAndNeedsBothSettings() {
		CTApp.putBooleanAndCommit("auto_bluetooth", true);
		shadowOf(bt).setEnabled(false);
		// With auto_bluetooth on but bt_charging off, charging does nothing.
		charging();
		assertFalse(bt.isEnabled());

		CTApp.putBooleanAndCommit("bt_charging", true);
		// An off-hook call when the charger is plugged in delays the switch until the call ends.
		shadowOf(CTApp.getTelephonyManager()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		charging();
		assertFalse("nothing happens during a call", bt.isEnabled());
		shadowOf(CTApp.getTelephonyManager()).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Five seconds after the call goes idle, the pending switch has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(bt.isEnabled());
	}
}
