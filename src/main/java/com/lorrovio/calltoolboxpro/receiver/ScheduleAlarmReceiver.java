/*
 * Receives scheduler alarm broadcasts and applies the matching schedule once the phone is idle.
 * onReceive checks the action prefix and a positive schedule id, stores the action and a new
 * Handler, and posts a ScheduleTask. That task later calls handleScheduleEntry, which reads the
 * schedule row and either applies it or cancels its alarm. applySchedule first switches to the
 * linked profile, if there is one, then walks the schedule's detail rows to write boolean
 * preferences or change device settings. When the app or the scheduler is disabled, an incoming
 * schedule alarm is cancelled instead.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;

import com.lorrovio.calltoolboxpro.BlockerService;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.activity.MainActivity;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.io.File;

public class ScheduleAlarmReceiver extends BroadcastReceiver {
	/**
	 * Created anew in each onReceive and reused by ScheduleTask to repost itself while the phone
	 * is busy.
	 */
	Handler handler;

	/**
	 * A profileId of 0 or less skips the profile switch; the detail rows of scheduleId are applied
	 * in every case.
	 */
	public static void applySchedule(long scheduleId, long profileId) {
		// These flags are read before any profile or detail change and are passed below to the
		// service-state helpers.
		boolean isAutoAnswerCall = CTApp.getBoolean("auto_answer") && CTApp.getBoolean("auto_answer_show_icon");
		boolean isReminderCall = CTApp.getBoolean("reminder") && (CTApp.getBoolean("reminder_call") || CTApp.getBoolean("reminder_sms"));
		boolean isRecorder = CTApp.getBoolean("recorder");
		boolean scheduler = CTApp.getBoolean("scheduler");
		
		if (profileId > 0) {
			try {
				Cursor cursor = CallToolboxDatabase.getInstance(CTApp.getInstance()).queryProfile(profileId);
				if (cursor.moveToFirst()) {
					// Read before the profile is imported, so these intervals come from the
					// settings in force before the switch.
					int reminderCallInterval = CTApp.getPrefInt("reminder_interval");
					int smsPauseInterval = CTApp.getPrefInt("announcer_sms_pause");
					int importantCallRep = CTApp.getPrefInt("important_call_notify_rep");
					
					// Column 4 is the profile type. Type 1 restores the built-in defaults; any
					// other type imports the file named in column 2 from the profiles storage
					// directory.
					int profileType = cursor.getInt(4);
					boolean result = false;
					
					if (profileType == 1) { // Default Profile
						Utils.restoreDefaultSettings();
						result = true;
						Utils.updateBlockerService(true);
					} else {
						String profileFileName = cursor.getString(2);
						// A blank file name or a path that is not a file leaves result false, so
						// the profile is not activated.
						if(StringUtils.isNotBlank(profileFileName)){
							String filePath = Utils.getStorageDirectory("profiles") + "/" + profileFileName;
							File src = new File(filePath);
							if (src.isFile()) {
								result = Utils.importPreferences(filePath);
							}
						}
					}
					// Profile statuses are updated through updateProfileStatusExcept before this
					// profile is activated and saved as curr_profile_id; services are then
					// refreshed.
					if (result) {
						CallToolboxDatabase.getInstance(CTApp.getInstance()).updateProfileStatusExcept(0, -1L);
						CallToolboxDatabase.getInstance(CTApp.getInstance()).activateProfile(profileId);
						CTApp.putLongAndCommit("curr_profile_id", profileId);
						Utils.updateBlockerService(CTApp.isAppEnabled());
						Utils.applyServiceStateDetailed(isAutoAnswerCall, isReminderCall, isRecorder, scheduler, reminderCallInterval,
								importantCallRep, smsPauseInterval);
					}
				}
				cursor.close();
			} catch (Exception e) {
				AppLog.logException(e.getMessage(), e);
			}
		}
		
		// Declared outside the try so the catch block can close it when the failure comes after
		// the query.
		Cursor detailsCursor = null;
		try {
			detailsCursor = CallToolboxDatabase.getInstance(CTApp.getInstance()).queryScheduleDetails(scheduleId);
			boolean edited = false;
			boolean enabledChanged = false;
			if (detailsCursor.moveToFirst()) {
				do {
					// Column 1 is the preference key, column 2 flags a boolean row and column 3
					// holds the value; only a value of exactly 1 counts as true.
					String pkey = detailsCursor.getString(1);
					int value = detailsCursor.getInt(3);
					int isBoolean = detailsCursor.getInt(2);
					boolean isTrue = value == 1;
					// In a do-while, continue still runs the moveToNext condition, so a row with
					// no key is skipped and the loop advances.
					if (pkey == null)
						continue;
					// Boolean rows are only written with putBoolean here. A single commit() follows
					// after the loop.
					if (isBoolean == 1) {
						CTApp.putBoolean(pkey, isTrue);
						// edited triggers the commit and service refresh after the loop, and
						// enabledChanged records that an app_enabled row was written.
						edited = true;
						if (pkey.equals("app_enabled"))
							enabledChanged = true;
					} else if (pkey.equals("mobile_data")) {
						PhoneControl.setMobileDataEnabled(isTrue);
					} else if (pkey.equals("airplane")) {
						PhoneControl.setAirplaneMode(isTrue);
					} else if (pkey.equals("bluetooth")) {
						PhoneControl.setBluetoothEnabled(isTrue);
					} else if (pkey.equals("wifi")) {
						PhoneControl.setWifiEnabled(isTrue);
					} else if (pkey.equals("vibration_mode")) {
						PhoneControl.setVibrateMode();
					} else if (pkey.equals("silent_mode")) {
						PhoneControl.setSilentMode();
					} else if (pkey.equals("normal_mode")) {
						PhoneControl.setNormalMode();
						// Restores a notification volume saved by an earlier silent_notif row, but
						// only while the stream is still at 0 and a saved value exists (the
						// default -1 means none). The key is then removed, so the value is
						// restored once.
						if (CTApp.getAudioManager().getStreamVolume(AudioManager.STREAM_NOTIFICATION) <= 0) {
							int origVol = CTApp.getInt("schedule_notif_vol", -1);
							if (origVol >= 0) {
								CTApp.getAudioManager().setStreamVolume(AudioManager.STREAM_NOTIFICATION, origVol, 0);
								CTApp.removeAndCommit("schedule_notif_vol");
							}
						}
						if (CTApp.getAudioManager().getStreamVolume(AudioManager.STREAM_ALARM) <= 0) {
							int origVol = CTApp.getInt("schedule_alarm_vol", -1);
							if (origVol >= 0) {
								CTApp.getAudioManager().setStreamVolume(AudioManager.STREAM_ALARM, origVol, 0);
								CTApp.removeAndCommit("schedule_alarm_vol");
							}
						}
					} else if (pkey.equals("auto_sync")) {
						PhoneControl.setAutoSync(isTrue);
					} else if(pkey.equals("silent_notif")){
						// Saves the current volume before muting it, so a later normal_mode row
						// can restore it. Example: volume 5 is stored and the stream set to 0;
						// normal_mode later finds 0 and restores 5.
						CTApp.putIntAndCommit("schedule_notif_vol", CTApp.getAudioManager().getStreamVolume(AudioManager.STREAM_NOTIFICATION));
						CTApp.getAudioManager().setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
					} else if(pkey.equals("silent_alarm")){
						CTApp.putIntAndCommit("schedule_alarm_vol", CTApp.getAudioManager().getStreamVolume(AudioManager.STREAM_ALARM));
						CTApp.getAudioManager().setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
					}
				} while (detailsCursor.moveToNext());
				// The commit and service refresh happen only when at least one boolean row was
				// written.
				if (edited) {
					if (enabledChanged) {
						// When an app_enabled row was written, each key in
						// MainActivity.preferenceKeys that is currently true is copied to key +
						// "_bk" as true and set to false.
						for (String pkey : MainActivity.preferenceKeys) {
							if (CTApp.getBoolean(pkey)) {
								CTApp.putBoolean(pkey + "_bk", true);
								CTApp.putBoolean(pkey, false);
							}
						}
					}
					// One commit writes all the buffered putBoolean calls, including the backups,
					// before services are refreshed from the new values.
					CTApp.commit();
					Utils.applyServiceState(isAutoAnswerCall, isReminderCall, isRecorder, scheduler);
					// Starts or stops the blocker service to match the new blocker preferences;
					// the isRunning checks keep it from being started twice or stopped while
					// already stopped.
					if (CTApp.getBoolean("blocker") && (CTApp.getBoolean("sms_blocker") || CTApp
							.getBoolean("call_blocker"))) {
						if (!BlockerService.isRunning())
							BlockerService.start();
					} else {
						if (BlockerService.isRunning())
							BlockerService.stop();
					}
				}
			}
			detailsCursor.close();
		} catch (Exception e) {
			AppLog.logException(e.getMessage(), e);
			// Null when the query itself threw.
			if (detailsCursor != null)
				detailsCursor.close();
		}
	}

	/**
	 * Action of the last schedule broadcast; ScheduleTask passes it to handleScheduleEntry so an
	 * inactive schedule's alarm can be cancelled.
	 */
	String action;

	@Override
	public void onReceive(Context context, Intent intent) {
		// When the app or the scheduler is off, a schedule alarm that fires is cancelled by its
		// action instead of being applied.
		if (CTApp.isAppEnabled() && CTApp.getBoolean("scheduler")) {
			if (intent.getAction() != null && intent.getAction().startsWith("com.lorrovio.calltoolboxpro.scheduleTask_")) {
				if (intent.getExtras() != null) {
					Bundle b = intent.getExtras();
					long scheduleId = b.getLong("com.lorrovio.calltoolboxpro.extra_schedule_id", -1L);
					// The extra defaults to -1, so a missing id fails this check and nothing is
					// posted.
					if (scheduleId > 0) {
						this.action = intent.getAction();
						handler = new Handler();
						// Posting the task, instead of running it here, lets ScheduleTask wait for
						// an idle phone by reposting itself.
						handler.post(new ScheduleTask(this, scheduleId));
					}
				}
			}
		} else {
			if (intent.getAction() != null && intent.getAction().startsWith("com.lorrovio.calltoolboxpro.scheduleTask_")) {
				AlarmScheduler.cancelScheduleAlarm(intent.getAction());
			}
		}
	}

	/**
	 * Reads the schedule row: column 4 is the active flag, column 2 the repeat-week string and
	 * column 5 the profile id.
	 */
	void handleScheduleEntry(long scheduleId, String action) {
		Cursor cursor = CallToolboxDatabase.getInstance(CTApp.getInstance()).querySchedule(scheduleId);

		if (cursor.moveToFirst()) {
			int isActive = cursor.getInt(4);
			String repeatWeek = cursor.getString(2);
			if (isActive == 1) { // is set
				long profileId = cursor.getLong(5);
				ScheduleAlarmReceiver.applySchedule(scheduleId, profileId);
				// A blank repeat-week sets the schedule's status to 0 after it is applied, so if
				// its alarm fires again the row is inactive and the alarm is cancelled.
				if(StringUtils.isBlank(repeatWeek)){
					CallToolboxDatabase.getInstance(CTApp.getInstance()).updateScheduleStatus(new String[] { String.valueOf(scheduleId) }, 0);
				}
			} else {
				// An inactive schedule has its alarm cancelled and nothing applied.
				AlarmScheduler.cancelScheduleAlarm(action);
			}
		}
		cursor.close();
	}
}
