/*
 * Plays calls as the phone reports them and checks what the app does in response. It drives
 * TestSupport's phone(state, number), headset-plug broadcasts and Bluetooth connection broadcasts.
 * The effects checked are the session service and wake lock, auto-answer presses, the
 * speakerphone, the call stream volume, the Bluetooth adapter, and vibration. settle() lets
 * delayed work such as the answer delay run, and presses() counts the answers made. The
 * outgoing-call test writes a radio log file whose call lines the app reads to follow the dialled
 * call. vibration() is shared with CallScreensTest.
 */
package com.lorrovio.calltoolboxpro;

import static com.lorrovio.calltoolboxpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.Vibrator;

import com.lorrovio.calltoolboxpro.tools.CallAnswerHelper;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.time.Instant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Call sessions as the phone drives them: PHONE_STATE broadcasts and the call state, with the
 * app's clock on Robolectric's (instrumentedPackages), so ringing times are set, not waited for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lorrovio.calltoolboxpro")
public class CallSessionTest {
	static final String NUM = "5551234567";
	CTApp app;

	@Before
	public void setUp() throws Exception {
		// reset() returns the application, which is kept here for sending broadcasts. Every test
		// in this class starts with the app enabled.
		app = reset();
		prefs("app_enabled", true);
	}

	static long[] vibration() {
		// Returns the last pattern the vibrator shadow received, or null if nothing has vibrated
		// since the reset. theEndOfACallVibrates relies on that null.
		return shadowOf((Vibrator) CTApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
	}

	static void plug(String name, int state) {
		CTApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("name", name));
		// Settling lets the receiver, and any answer it triggers, run before the test asserts.
		settle();
	}

	@Test
	public void ringingStartsASessionThatEndsWithTheCall() {
		phone(1, NUM);
		assertTrue(MainService.isRunning());
		assertTrue(PhoneControl.getPartialWakeLock().isHeld());
		phone(2, NUM);
		phone(0, NUM);
		// Once the call goes idle, the CallMonitor instance is gone, the service has stopped and
		// the wake lock is released.
		assertFalse(CallMonitor.isInstanceCreated());
		assertFalse("stopped, so destroyed", MainService.isRunning());
		assertFalse(PhoneControl.getPartialWakeLock().isHeld());
	}

	@Test
	public void autoAnswerAnswersOnlyCallersTheFilterLetsThrough() {
		prefs("auto_answer", true, "auto_answer_delay", 2, "auto_answer_speaker", true, "filter_contacts_enabled_auto_answer", true);
		// Only NUM is on the list, and the contact filter is on, so the first caller is never
		// answered.
		ContactUtils.insertNumber(0, null, NUM, 0, 1, 1);
		phone(1, "5550000001");
		settle();
		assertEquals(0, presses());
		phone(0, "5550000001");

		phone(1, NUM);
		// With a delay of 2, nothing is pressed while the ringing is still being handled. The
		// press only comes after settle().
		assertEquals("not before the delay", 0, presses());
		settle();
		assertEquals(1, presses());
		assertTrue(CTApp.getAudioManager().isSpeakerphoneOn());
	}

	@Test
	public void wiredHeadsetAnswersAndSetsItsVolumeButTheAppsOwnPlugsAreIgnored() {
		prefs("auto_answer", true, "auto_answer_headset", true, "auto_answer_delay", 1, "volume_headset", 4);
		AudioManager audio = CTApp.getAudioManager();
		// Stream 0 is the voice-call stream. Its level is kept to check that it is restored on
		// unplug.
		int volume = audio.getStreamVolume(0);
		phone(1, NUM);
		settle();
		assertEquals("no headset, no answer", 0, presses());
		// A plug event carrying the helper's own headset name is ignored, so it must not answer.
		plug(CallAnswerHelper.headsetName, 1);
		assertEquals(0, presses());
		plug("Headset", 1);
		assertEquals(1, presses());
		phone(2, NUM);
		// Going off-hook with the headset in applies volume_headset 4. Unplugging puts back the
		// level that was saved.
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
		// The BluetoothClass is built from a Parcel holding only the major class AUDIO_VIDEO. An
		// ACL connection from such a device is treated like a plugged headset.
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
		// The adapter starts off. Ringing turns it and SCO on after bt_delay, and the idle state
		// turns the adapter off again.
		shadowOf(adapter).setEnabled(false);
		phone(1, NUM);
		settle();
		assertTrue(adapter.isEnabled());
		assertTrue(CTApp.getAudioManager().isBluetoothScoOn());
		phone(0, NUM);
		assertFalse(adapter.isEnabled());
	}

	@Test
	public void theEndOfACallVibrates() {
		prefs("vibrator", true, "vibrator_end", true);
		phone(1, NUM);
		assertNull(vibration());
		phone(0, NUM);
		assertNotNull(vibration());
	}

	/** target/radio.log is what the stand-in logcat (stubs/bin) prints; stamps are ms from now, in the local time. */
	static void radioLog(long now, long stamp1, String state1, long stamp2, String state2) throws Exception {
		// The stamps carry no year, matching the log lines the app parses.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
		try (FileWriter out = new FileWriter(new File("target/radio.log"))) {
			// The first line is a minute old and is not a call line, so it does not count as a
			// call state.
			out.write(format.format(now - 60000) + " D/RILJ    ( 612): [0040]< SIGNAL_STRENGTH\n");
			out.write(format.format(now + stamp1) + " D/RILJ    ( 612): [0041]< GET_CURRENT_CALLS  [id=1," + state1 + ",toa=129]\n");
			out.write(format.format(now + stamp2) + " D/RILJ    ( 612): [0042]< GET_CURRENT_CALLS  [id=1," + state2 + ",toa=129]\n");
		}
	}

	/** The radio log's stamps have no year: the app adds this year's, and the local clock shows midday (TestSupport), far from New Year. */
	@Test
	public void outgoingCallsFollowTheRadioLog() throws Exception {
		long now = Instant.now().toEpochMilli();
		SystemClock.setCurrentTimeMillis(now);
		prefs("read_logs_perm", true, "vibrator", true, "vibrator_conn", true);
		// ACTIVE a minute before now is skipped as stale. ALERTING a minute ahead then triggers
		// the vibrator_conn vibration.
		radioLog(now, -60000, "ACTIVE", 60000, "ALERTING");
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUM));
		phone(2, null);
		settle();
		assertNotNull("an old ACTIVE line is skipped, then ALERT vibrates", vibration());
		phone(0, null);

		// Clears the recorded pattern so the second check sees only new vibration.
		ShadowVibrator.reset();
		prefs("vibrator_conn", false, "vibrator_answered", true);
		// Both lines are ahead of now. The ACTIVE one now matters, and with vibrator_answered on
		// it vibrates.
		radioLog(now, 60000, "ALERTING", 60000, "ACTIVE");
		phone(2, null);
		settle();
		assertNotNull("ACTIVE: the call is connected", vibration());
	}
}
