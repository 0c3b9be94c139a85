package com.lorrovio.calltoolboxpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.lorrovio.calltoolboxpro.receiver.OutgoingCallReceiver;
import com.lorrovio.calltoolboxpro.tools.CallAnswerHelper;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Call sessions as the phone drives them: PHONE_STATE broadcasts and the call state, with the
 * app's clock on Robolectric's (instrumentedPackages), so ringing times are set, not waited for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lorrovio.calltoolboxpro")
public class CallSessionTest {
	static final String NUM = "5551234567";
	static ServiceController<MainService> service;
	static int mainStarts;
	CTApp app;

	@Before
	public void setUp() throws Exception {
		app = fresh();
	}

	@After
	public void tearDown() {
		phone(0, null);
	}

	/** A new process: the app's cached system services and call listener go, as on a phone. */
	static CTApp fresh() throws Exception {
		for (Class<?> c : new Class<?>[] {CTApp.class, PhoneControl.class, MainService.class, CallMonitor.class}) {
			for (Field f : c.getDeclaredFields()) {
				String type = f.getType().getName();
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& (type.startsWith("android.") && !type.contains("SharedPreferences") || f.getType() == CallMonitor.class)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		service = null;
		mainStarts = 0;
		prefs("app_enabled", true);
		return (CTApp) RuntimeEnvironment.getApplication();
	}

	/** The user's settings: key, value, key, value ... */
	static void prefs(Object... settings) {
		for (int i = 0; i < settings.length; i += 2) {
			CTApp.put((String) settings[i], settings[i + 1]);
		}
	}

	static long[] vibration() {
		return shadowOf((Vibrator) CTApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
	}

	/** Runs the main looper and the app's thread pool until both are quiet. */
	static void settle() {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 2 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			ThreadPoolExecutor ex = ScheduledTask.executor;
			quiet = ex == null || ex.getQueue().isEmpty() && ex.getActiveCount() == 0 ? quiet + 1 : 0;
			LockSupport.parkNanos(5000000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone: call state 0 idle, 1 ringing, 2 off-hook, then PHONE_STATE; runs a started MainService. */
	static void phone(int state, String number) {
		CTApp app = CTApp.getInstance();
		shadowOf(CTApp.getTelephonyManager()).setCallState(state, number);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, new String[] {"IDLE", "RINGING", "OFFHOOK"}[state])
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
		int starts = 0;
		Intent started = null;
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (i.getComponent().getClassName().equals(MainService.class.getName())) {
				starts++;
				started = i;
			}
		}
		if (starts > mainStarts && service == null) {
			service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
		}
		mainStarts = starts;
		if (state == 0 && service != null) {
			settle();
			service.destroy();
			service = null;
		}
	}

	/** Headset-hook presses the app sent to answer or end a call. */
	static int presses() {
		int n = 0;
		for (Intent i : shadowOf(CTApp.getInstance()).getBroadcastIntents()) {
			KeyEvent key = i.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			n += key != null && key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK ? 1 : 0;
		}
		return n;
	}

	static void plug(String name, int state) {
		CTApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("name", name));
		settle();
	}

	@Test
	public void ringingStartsASessionThatEndsWithTheCall() {
		phone(1, NUM);
		assertTrue(MainService.isRunning());
		assertTrue(PhoneControl.getPartialWakeLock().isHeld());
		assertTrue(CallMonitor.getInstance().ringing);
		phone(2, NUM);
		assertTrue(CallMonitor.getInstance().answered);
		assertFalse(CallMonitor.getInstance().ringing);
		phone(0, NUM);
		assertFalse(CallMonitor.isInstanceCreated());
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(MainService.isRunning());
		assertFalse(PhoneControl.getPartialWakeLock().isHeld());
	}

	@Test
	public void autoAnswerAnswersOnlyCallersTheFilterLetsThrough() {
		prefs("auto_answer", true, "auto_answer_delay", 2, "auto_answer_speaker", true, "filter_contacts_enabled_auto_answer", true);
		ContactUtils.insertNumber(0, null, NUM, 0, 1, 1);
		phone(1, "5550000001");
		settle();
		assertEquals(0, presses());
		phone(0, "5550000001");

		phone(1, NUM);
		assertEquals("not before the delay", 0, presses());
		settle();
		assertEquals(1, presses());
		assertTrue(CTApp.getAudioManager().isSpeakerphoneOn());
	}

	@Test
	public void wiredHeadsetAnswersAndSetsItsVolumeButTheAppsOwnPlugsAreIgnored() {
		prefs("auto_answer", true, "auto_answer_headset", true, "auto_answer_delay", 1, "volume_headset", 4);
		AudioManager audio = CTApp.getAudioManager();
		int volume = audio.getStreamVolume(0);
		phone(1, NUM);
		settle();
		assertEquals("no headset, no answer", 0, presses());
		plug(CallAnswerHelper.headsetName, 1);
		assertEquals(0, presses());
		plug("Headset", 1);
		assertEquals(1, presses());
		phone(2, NUM);
		assertEquals(4, audio.getStreamVolume(0));
		plug("Headset", 0);
		assertEquals(volume, audio.getStreamVolume(0));
	}

	@Test
	public void bluetoothAudioDeviceCountsAsAHeadset() {
		prefs("auto_answer", true, "auto_answer_headset", true);
		phone(1, NUM);
		settle();
		Parcel parcel = Parcel.obtain();
		parcel.writeInt(BluetoothClass.Device.Major.AUDIO_VIDEO);
		parcel.setDataPosition(0);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		settle();
		assertEquals(1, presses());
	}

	@Test
	public void bluetoothIsOnForTheCallAndOffAfterIt() {
		prefs("auto_bluetooth", true, "bt_call", true, "bt_delay", 1);
		BluetoothAdapter adapter = CTApp.getBluetoothAdapter();
		shadowOf(adapter).setEnabled(false);
		phone(1, NUM);
		settle();
		assertTrue(adapter.isEnabled());
		assertTrue(CTApp.getAudioManager().isBluetoothScoOn());
		phone(0, NUM);
		assertFalse(adapter.isEnabled());
	}

	@Test
	public void screenOffStopsTheAnnouncerAndTheEndOfACallVibrates() {
		prefs("announcer", true, "announcer_call", true, "announcer_number", true, "vibrator", true, "vibrator_end", true);
		phone(1, NUM);
		assertNotNull(CallMonitor.getInstance().announcer);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		settle();
		assertNull(CallMonitor.getInstance().announcer);
		assertNull(vibration());
		phone(0, NUM);
		assertNotNull(vibration());
	}

	/** target/radio.log is what the stand-in logcat (stubs/bin) prints; stamps are ms from now. */
	static void radioLog(long stamp1, String state1, long stamp2, String state2) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
		long now = System.currentTimeMillis();
		try (FileWriter out = new FileWriter(new File("target/radio.log"))) {
			out.write(format.format(now - 60000) + " D/RILJ    ( 612): [0040]< SIGNAL_STRENGTH\n");
			out.write(format.format(now + stamp1) + " D/RILJ    ( 612): [0041]< GET_CURRENT_CALLS  [id=1," + state1 + ",toa=129]\n");
			out.write(format.format(now + stamp2) + " D/RILJ    ( 612): [0042]< GET_CURRENT_CALLS  [id=1," + state2 + ",toa=129]\n");
		}
	}

	@Test
	public void outgoingCallsFollowTheRadioLog() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		prefs("read_logs_perm", true, "vibrator", true, "vibrator_conn", true);
		radioLog(-60000, "ACTIVE", 60000, "ALERTING");
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUM));
		phone(2, null);
		settle();
		assertEquals(NUM, OutgoingCallReceiver.outgoingNumber);
		assertTrue(CallMonitor.isOutgoingCall());
		assertFalse("an old ACTIVE line is skipped", CallMonitor.recorderReady);
		assertNotNull("vibrates on ALERT", vibration());
		phone(0, null);

		ShadowVibrator.reset();
		prefs("vibrator_conn", false, "vibrator_answered", true);
		radioLog(60000, "ALERTING", 60000, "ACTIVE");
		phone(2, null);
		settle();
		assertTrue("ACTIVE: the call is connected", CallMonitor.recorderReady);
		assertNotNull(vibration());
	}

	static final String REMINDER = "com.lorrovio.calltoolboxpro.alarmre.reminderNotif";

	static boolean alarmSet(String action) {
		for (ScheduledAlarm alarm : shadowOf(CTApp.getAlarmManager()).getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void missedCallsHandOnToImportantCallAndReminderAndCountRepeats() {
		// The phone's call log (Robolectric's content resolver) has one new missed call.
		shadowOf(CTApp.getResolver()).setCursor(CallLog.Calls.CONTENT_URI, new BaseCursor() {
			@Override public int getCount() { return 1; }
			@Override public void close() { }
		});
		CTApp.getAudioManager().setRingerMode(AudioManager.RINGER_MODE_SILENT);
		prefs("important_call", true, "important_call_notify", true, "important_call_accept_rep", true, "reminder", true, "reminder_call", true, "filter_contacts_enabled_important_call", true);
		ContactUtils.insertNumber(0, null, NUM, 0, 1, 3);
		phone(1, NUM);
		phone(0, NUM);
		assertEquals(NUM, CTApp.getPrefString("important_call_alarm_number"));
		assertTrue(alarmSet("com.lorrovio.calltoolboxpro.urgentcall"));
		assertFalse(alarmSet(REMINDER));

		phone(1, "5550000003");
		SystemClock.sleep(21000);
		phone(0, "5550000003");
		assertTrue(alarmSet(REMINDER));
		assertTrue(CTApp.getPrefString("important_call_repeat_nums").startsWith("5550000003_"));
	}
}
