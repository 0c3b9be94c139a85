/*
 * Re-arms the reminder alarm when run, using the configured interval and the last stored alarm
 * time, but only while the "reminder" preference is on.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.Utils;

class ReminderAlarmTask extends ScheduledTask {
    final ReminderSettingsChangeListener owner;

    ReminderAlarmTask(ReminderSettingsChangeListener reminderSettingsChangeListener) {
        owner = reminderSettingsChangeListener;
    }

    @Override
    public void run() {
        // With reminders off, the task schedules nothing and cancels nothing.
        if (CTApp.getBoolean("reminder")) {
            AlarmScheduler.scheduleReminderAlarm(Utils.getReminderIntervalMillis(),
                    true, CTApp.getPrefLong("reminder_alarm_last_time"));
        }
    }

}
