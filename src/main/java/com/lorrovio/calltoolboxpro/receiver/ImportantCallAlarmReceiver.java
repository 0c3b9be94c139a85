/*
 * Repeats an alert for an important call until the caller has no new missed calls left or a
 * configured number of repeats runs out. Each firing of onReceive reads the stored count, number,
 * name and time from preferences, posts an ImportantCallTask built with this receiver on a fresh
 * Handler, and then either schedules the next alarm or clears the stored state. triggerAlarm may
 * force the ringer and vibrate settings so the alert is heard. It saves the settings it replaced
 * in instance fields and posts a RingerRestoreTask built with this receiver four seconds later.
 * restoreRinger puts back only the settings that were actually changed.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.ImportantCallService;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Notifications;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

public class ImportantCallAlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Holds the ringer mode that was in place before setRingerAndVibrate changed it, or -1 when it
	 * was left alone; restoreRinger skips any field that is still negative.
	 */
	private int previousRingerMode;
	private int previousVibrateMode;
	
	/**
	 * Clears the stored repeat count, number and times, so the next firing starts counting from
	 * zero, and stops ImportantCallService.
	 */
	public static void resetAlarm() {
		CTApp.removePref("important_call_alarm_count");
		CTApp.removePref("important_call_alarm_number");
		CTApp.removePref("important_call_alarm_time");
		CTApp.removePref("important_call_alarm_last_time");
		CTApp.commit();
		ImportantCallService.stop();
	}
	
	/**
	 * Created in onReceive before the task is posted, so triggerAlarm can rely on it being set
	 * when it posts the restore task.
	 */
	Handler handler;
	
	/**
	 * Changes each setting only when it differs from the current one, and records the current
	 * value only in that case, so a later restore undoes exactly what was changed.
	 */
	private void setRingerAndVibrate(final int ringerMode, final int vibrateMode, final int defaultRingerMode, final int defaultVibrateMode) {
		final AudioManager audioManager = CTApp.getAudioManager();
		
		if (defaultRingerMode != ringerMode) {
			audioManager.setRingerMode(ringerMode);
			previousRingerMode = defaultRingerMode;
		}
		
		if (defaultVibrateMode != vibrateMode) {
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, vibrateMode);
			previousVibrateMode = defaultVibrateMode;
		}
	}
	
	final void triggerAlarm(final long callTime, final String contactName, final String phoneNumber) {
		// Reset first so a restore can never reapply values saved by an earlier firing.
		previousVibrateMode = -1;
		previousRingerMode = -1;
		int ringerMode = 0;
		int vibrateMode = 0;
		final AudioManager audioManager = CTApp.getAudioManager();
		vibrateMode = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		ringerMode = audioManager.getRingerMode();
		final int mode = CTApp.getPrefInt("important_call_mode");
		
		// Sound is forced only when the phone is not already in normal ringer mode. Mode 0 gives
		// normal ringing with vibration, 1 gives normal ringing without vibration, and 2 gives
		// vibrate-only.
		if (ringerMode != AudioManager.RINGER_MODE_NORMAL) {
			switch (mode) {
				case 0:
					setRingerAndVibrate(AudioManager.RINGER_MODE_NORMAL, AudioManager.VIBRATE_SETTING_ON, ringerMode, vibrateMode);
					break;
				case 1:
					setRingerAndVibrate(AudioManager.RINGER_MODE_NORMAL, AudioManager.VIBRATE_SETTING_OFF, ringerMode, vibrateMode);
					break;
				case 2:
					setRingerAndVibrate(AudioManager.RINGER_MODE_VIBRATE, AudioManager.VIBRATE_SETTING_ONLY_SILENT, ringerMode, vibrateMode);
					break;
				default:
					setRingerAndVibrate(-1, -1, ringerMode, vibrateMode);
					break;
			}
			
			handler.postDelayed(new RingerRestoreTask(this), 4000);
		}
		
		// The label falls back from the contact name to the number, then to the hidden-number
		// text.
		String name = contactName;
		
		if (!StringUtils.isNotBlank(name)) {
			name = StringUtils.isNotBlank(phoneNumber) ? phoneNumber : CTApp.getStringRes(R.string.hidden_num);
		}
		
		// Drops any earlier alert with the same id 3 so that each repeat shows a fresh
		// notification.
		Notifications.cancelNotification(3);
		Notifications.showImportantCallNotification(String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.important_call_notify_msg), name),
				3, 
				ringerMode == AudioManager.RINGER_MODE_NORMAL || mode != 2, callTime);
		
		ImportantCallService.start();
	}
	
	final void restoreRinger() {
		if (previousRingerMode >= 0) {
			CTApp.getAudioManager().setRingerMode(previousRingerMode);
		}
		
		if (previousVibrateMode >= 0) {
			CTApp.getAudioManager().setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, previousVibrateMode);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		
		// When the app or the feature is off, resetAlarm also stops any further repeats.
		if (!CTApp.isAppEnabled() || !CTApp.getBoolean("important_call") || !CTApp.getBoolean("important_call_notify")) {
			resetAlarm();
			return;
		}
		
		final int notifyTimes = CTApp.getPrefInt("important_call_notify_times");
		int currentCount = CTApp.getInt("important_call_alarm_count", 0);
		final String phoneNumber = CTApp.getPrefString("important_call_alarm_number");
		final String contactName = CTApp.getPrefString("important_call_alarm_name");
		final long callTime = CTApp.getPrefLong("important_call_alarm_time");
		
		currentCount++;
		
		// A setting of 0 means unlimited repeats. With 3 and a stored count of 0, the firings run
		// with counts 1, 2 and 3. On the third firing, 3 + 1 > 3, so resetAlarm runs and nothing
		// further is scheduled.
		int times = notifyTimes == 0 ? Integer.MAX_VALUE : notifyTimes;
		
		if (currentCount <= times) {
			// no new missed calls left from this number: stop the alarm
			if (StringUtils.isNotBlank(phoneNumber)) {
				int count = ContactUtils.countNewMissedCalls(phoneNumber);
				
				if (count == 0) {
					resetAlarm();
					Notifications.cancelNotification(3);
					return;
				}
			}
			
			handler = new Handler();
			final ImportantCallTask task = new ImportantCallTask(this, callTime, contactName, phoneNumber);
			
			handler.post(task);
			
			// The setting is in minutes. For example, 5 gives 300000 ms. Values above 35791 would
			// overflow int.
			final int notifyRepMillis = CTApp.getPrefInt("important_call_notify_rep") * 60 * 1000;
			
			if (currentCount + 1 <= times) {
				CTApp.putIntAndCommit("important_call_alarm_count", currentCount);
				AlarmScheduler.scheduleImportantCallAlarm(new Bundle(), notifyRepMillis, 0);
			} else {
				resetAlarm();
			}
		}
	}
}
