/*
 * Static helpers that act on the phone: call-state checks, placing, answering and ending calls,
 * SMS, radios, sync, ringer modes and wake locks. The telephony handle and each wake lock are
 * created on first use and cached in static fields. Many actions catch and log their own
 * exceptions, so a failure shows up only in the log or as a false result.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.lorrovio.calltoolboxpro.CTApp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class PhoneControl {

	/**
	 * Kept at 32 below API 17 (JELLY_BEAN_MR1); from 17 on, the public proximity constant is used.
	 */
	private static int wakeLockType = 32;

	static {
		if (CTApp.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			wakeLockType = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
	}

	private static PowerManager.WakeLock wakeUpWakeLock;
	private static PowerManager.WakeLock proximityWakeLock;
	private static PowerManager.WakeLock partialWakeLock;
	private static ITelephony telephony;

	/**
	 * Loads the handle on the first call. If loading fails it stays null, and the next call tries
	 * again.
	 */
	public static final ITelephony getTelephony() {
		if (telephony == null)
			telephony = loadTelephony();

		return telephony;
	}

	public static final void openSmsComposer(final String number) {
		try {
			// Builds an sms: URI for the number; NEW_TASK is required to start an activity from
			// the application context.
			Uri smsUri = Uri.fromParts("sms", number, null);
			Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW, smsUri);
			smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			CTApp.getInstance().startActivity(smsIntent);
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
	}

	public static boolean sendSms(String number, String text) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			// No sent or delivery intents are passed, so true only means the message was handed
			// over without an exception.
			smsManager.sendTextMessage(number, null, text, null, null);

			return true;
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}

		return false;
	}

	public static final boolean setBluetoothEnabled(boolean value) {
		BluetoothAdapter adapter = CTApp.getBluetoothAdapter();
		// Returns false when the device has no adapter; otherwise returns the result of enable or
		// disable.
		if (adapter == null)
			return false;

		return (value ? adapter.enable() : adapter.disable());
	}

	public static final void dialNumber(final String number) {
		try {
			// Tries to place the call directly. If that throws, it opens the dialer with the
			// number instead, and a second failure is ignored.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + number));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			CTApp.getInstance().startActivity(intent);
		} catch (Exception e) {
			try {
				Intent dialIntent = new Intent(Intent.ACTION_DIAL);
				dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialIntent.setData(Uri.parse("tel:" + number));

				CTApp.getInstance().startActivity(dialIntent);
			} catch (Exception e1) {
			}
		}
	}

	public static final boolean isRinging() {
		// isRinging, isInCall and isIdle each compare the single call state reported by
		// TelephonyManager.
		return CTApp.getTelephonyManager().getCallState() == TelephonyManager.CALL_STATE_RINGING;
	}

	public static final boolean setWifiEnabled(boolean value) {
		WifiManager manager = CTApp.getWifiManager();
		if (manager == null)
			return false;

		if (manager.isWifiEnabled() == value)
			return true; // if already set, do not call again and return true

		return manager.setWifiEnabled(value);
	}

	public static final boolean isInCall() {
		return CTApp.getTelephonyManager().getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
	}

	public static final boolean setAirplaneMode(boolean on) {
		boolean ret = false;

		try {
			// Writes the setting first and broadcasts only if the write succeeded; true means both
			// ran without an exception.
			if (Settings.System.putInt(CTApp.getResolver(), Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0)) {
				Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
				intent.putExtra("state", on);

				CTApp.getInstance().sendBroadcast(intent);
				ret = true;
			}
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}

		return ret;
	}

	public static void setMobileDataEnabled(boolean flag) {
		try {
			ConnectivityManager cm = CTApp.getConnectivityManager();
			// Reaches the connectivity service through its hidden mService field and calls its
			// setMobileDataEnabled by reflection. Any failure is logged and nothing is returned.
			Field field = Class.forName(cm.getClass().getName()).getDeclaredField("mService");
			field.setAccessible(true);
			Object service = field.get(cm);
			Method method = Class.forName(service.getClass().getName()).getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			method.setAccessible(true);
			method.invoke(service, flag);
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
	}

	/**
	 * Busy means ringing or off-hook; idle is checked separately by isIdle.
	 */
	public static final boolean isPhoneBusy() {
		return isRinging() || isInCall();
	}

	public static void setAutoSync(boolean value) {
		try {
			ContentResolver.setMasterSyncAutomatically(value);
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
		}
	}

	public static final boolean isIdle() {
		return CTApp.getTelephonyManager().getCallState() == TelephonyManager.CALL_STATE_IDLE;
	}

	public static final void answerCall() {
		// Tracks whether the fake headset was plugged, so it is unplugged only in that case; a
		// failed button press is logged but the unplug still runs.
		boolean headsetPlugged = false;
		try {
			CallAnswerHelper.plugFakeHeadset();
			headsetPlugged = true;
		} catch (Exception e) {
		}

		try {
			CallAnswerHelper.pressHeadsetButton();
			CallAnswerHelper.releaseHeadsetButton();
		} catch (Exception e) {
			AppLog.logException("ERROR WHEN ANSWERING CALL WITH FAKE HEADSET", e);
		}

		if (headsetPlugged) {
			try {
				CallAnswerHelper.unplugFakeHeadset();
			} catch (Exception e) {}
		}
	}

	public static final boolean endCall() {
		boolean result = true;

		try {
			// endCall is looked up by reflection, as the hidden interface may not have it. A null
			// handle from getTelephony or a missing method throws here and leads into the fallbacks.
			getTelephony().getClass().getMethod("endCall").invoke(getTelephony());
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);

			// The fallback is a headset button press as in answerCall; if that throws, airplane
			// mode is turned on then off. result becomes false only when that toggle throws too.
			boolean headsetPlugged = false;
			try {
				CallAnswerHelper.plugFakeHeadset();
				headsetPlugged = true;
			} catch (Exception e2) {
			}

			try {
				CallAnswerHelper.pressHeadsetButton();
				CallAnswerHelper.releaseHeadsetButton();
			} catch (Exception e2) {
				try {
					PhoneControl.setAirplaneMode(true);
					PhoneControl.setAirplaneMode(false);
				} catch (Exception e1) {
					result = false;
				}
			}

			if (headsetPlugged) {
				try {
					CallAnswerHelper.unplugFakeHeadset();
				} catch (Exception e2) {
				}
			}
		}

		return result;
	}

	/**
	 * Sets the ringer to normal and turns vibration on for the ringer and notifications. Each
	 * setting is written only if it differs.
	 */
	public static void setNormalMode() {
		AudioManager audio = CTApp.getAudioManager();
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		if (!audio.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
		}
		if (!audio.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION)) {
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
		}
	}

	/**
	 * Sets the ringer to silent and turns vibration off for the ringer and notifications, each
	 * only where it is currently on.
	 */
	public static void setSilentMode() {
		AudioManager audio = CTApp.getAudioManager();
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		if (audio.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
		}
		if (audio.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION)) {
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
		}
	}

	/**
	 * Sets the ringer to vibrate with vibration on for the ringer and notifications.
	 */
	public static void setVibrateMode() {
		AudioManager audio = CTApp.getAudioManager();
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		if (!audio.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
		}
		if (!audio.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION)) {
			audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
		}
	}

	public static final PowerManager.WakeLock getPartialWakeLock() {
		// Uses the default reference counting, so each acquire needs its own release.
		if (partialWakeLock == null)
			partialWakeLock = CTApp.getPowerManager().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CTApp.getAppName());

		return partialWakeLock;
	}

	public static final PowerManager.WakeLock getProximityWakeLock() {
		if (proximityWakeLock == null) {
			proximityWakeLock = CTApp.getPowerManager().newWakeLock(
					wakeLockType, CTApp.getAppName()
			);
			// Not reference counted, so one release frees the lock however many times it was
			// acquired.
			proximityWakeLock.setReferenceCounted(false);
		}
		return proximityWakeLock;
	}

	public static final PowerManager.WakeLock getWakeUpWakeLock() {
		if (wakeUpWakeLock == null) {
			// ACQUIRE_CAUSES_WAKEUP turns the screen on bright when the lock is acquired, rather
			// than only keeping it on; like the proximity lock, it is not reference counted.
			wakeUpWakeLock = CTApp.getPowerManager().newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, CTApp.getAppName()

			);
			wakeUpWakeLock.setReferenceCounted(false);
		}
		return wakeUpWakeLock;
	}

	public static boolean isScreenOnUnlocked() {
		// True only when the screen is on and the keyguard is not restricting input.
		return CTApp.getPowerManager().isScreenOn() && !CTApp.getKeyguardManager().inKeyguardRestrictedInputMode();
	}

	private static ITelephony loadTelephony() {
		ITelephony telephony = null;

		try {
			TelephonyManager telephonyManager = CTApp.getTelephonyManager();
			// Calls TelephonyManager's hidden getITelephony through reflection; any failure
			// returns null.
			Method getITelephonyMethod = telephonyManager.getClass().getDeclaredMethod("getITelephony");
			getITelephonyMethod.setAccessible(true);
			telephony = (ITelephony) getITelephonyMethod.invoke(telephonyManager);
		} catch (Exception ignored) {}

		return telephony;
	}
}
