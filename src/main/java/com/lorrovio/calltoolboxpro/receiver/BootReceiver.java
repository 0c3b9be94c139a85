/*
 * Restores the app's background state when its broadcast arrives. It reposts the latest blocker
 * notification, restarts the blocker service, restores the auto-answer notification, re-arms
 * pending important-call and SMS-announcer alarms, runs the reminder and scheduler tasks, and
 * schedules recording cleanup. Each step depends on its own preferences, and all of them depend on
 * the app being enabled.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.lorrovio.calltoolboxpro.BlockerService;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.CallBlocker;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.RecordService;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.Notifications;
import com.lorrovio.calltoolboxpro.tools.SmsAnnouncer;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

public class BootReceiver extends BroadcastReceiver {

	/**
	 * Uses column 0 as the name, falls back to column 1, and then to the "unknown" string.
	 */
	private String getDisplayName(Cursor cursor) {
		String name = cursor.getString(0);
		if (StringUtils.isBlank(name)) {
			name = cursor.getString(1);
			if (!StringUtils.isNotBlank(name)) {
				name = CTApp.getStringRes(R.string.unknown);
			}
		}
		return name;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (CTApp.isAppEnabled()) {
			if (CTApp.getBoolean("blocker")) {
				Cursor cursor = CallToolboxDatabase.getInstance(CTApp.getInstance()).getLatestUnreadLog();
				// Only the latest unread blocker log entry is shown. Type 1 is a blocked call; any
				// other type is treated as a blocked SMS, and each shows only if its blocker is
				// on.
				if (cursor.moveToFirst()) {
					int sectType = cursor.getInt(2);
					if (sectType == 1) {
						if (CTApp.getBoolean("call_blocker")) {
							CallBlocker.showBlockNotification(getDisplayName(cursor));
						}
					} else {
						if (CTApp.getBoolean("sms_blocker")) {
							SMSReceiver.showBlockerNotification(getDisplayName(cursor));
						}
					}
				}
				cursor.close();
				// The blocker service is started if either blocker is on.
				if (CTApp.getBoolean("call_blocker") || CTApp.getBoolean("sms_blocker")) {
					BlockerService.start();
				}
			}

			if (CTApp.getBoolean("auto_answer") && CTApp.getBoolean("auto_answer_show_icon")) {
				Notifications.showAutoAnswerNotification(CTApp.getStringRes(R.string.msg_auto_answer_running));
			}

			if (CTApp.getBoolean("important_call")) {
				if (CTApp.getBoolean("important_call_notify")) {
					int impCallCount = CTApp.getInt("important_call_alarm_count", -1);
					int impCallTimes = CTApp.getPrefInt("important_call_notify_times");
					// Re-arms pending alerts after boot when the count is positive and either
					// is below the times setting or the setting is 0. The repeat is in minutes: 5
					// gives 300000 ms. The last alarm time is passed along.
					if (impCallCount > 0 && (impCallCount < impCallTimes || impCallTimes == 0)) {
						long date = CTApp.getPrefLong("important_call_alarm_last_time");
						AlarmScheduler.scheduleImportantCallAlarm(new Bundle(), 
								CTApp.getPrefInt("important_call_notify_rep") * 60 * 1000, date);
					}
				}
			}

			if (CTApp.getBoolean("announcer_sms")) {
				int ttsCount = CTApp.getInt("tts_alarm_count", -1);
				int ttsTimes = CTApp.getPrefInt("announcer_sms_times");
				// Uses the same re-arm rule as important calls: count 2 with times 3 re-arms,
				// count 3 with times 3 does not, and times 0 means no limit. The pause comes from
				// SmsAnnouncer.
				if (ttsCount > 0 && (ttsCount < ttsTimes || ttsTimes == 0)) {
					long date = CTApp.getPrefLong("tts_alarm_last_time");
					AlarmScheduler.scheduleSpeakSmsAlarm(new Bundle(), SmsAnnouncer.getPauseMillis(), date);
				}
			}
				
			// Both tasks run synchronously on the receiving thread through run(), not on a new
			// thread.
			if (CTApp.getBoolean("reminder")) {
				new BootSyncTask(this).run();
			}

			if (CTApp.getBoolean("scheduler")) {
				new BootLoadTask(this).run();
			}

			// Automatic recording cleanup is scheduled whenever the app is enabled, whatever the
			// other settings are.
			RecordService.scheduleAutoClean();
		}
	}
}
