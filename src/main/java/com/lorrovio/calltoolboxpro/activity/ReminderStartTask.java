/*
 * Scheduled task that refreshes the reminder alarm, passing false, only while the reminder
 * preference is on; otherwise the run does nothing.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

class ReminderStartTask extends ScheduledTask {
    final MainActivity activity;

    ReminderStartTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (CTApp.getBoolean("reminder")) {
            Utils.refreshReminderAlarm(false);
        }
    }
}
