/*
 * Scheduled task that re-arms the important-call alarm only when both the important_call and
 * important_call_notify preferences are on.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Bundle;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;

class ImportantCallAlarmTask extends ScheduledTask {
    final DelayedRefreshListener owner;

    ImportantCallAlarmTask(DelayedRefreshListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (CTApp.getBoolean("important_call") && CTApp.getBoolean("important_call_notify")) {
            // The repeat preference is scaled from minutes to milliseconds, so 5 becomes 5 * 60 *
            // 1000 = 300000, and is passed with the last alarm time.
            AlarmScheduler.scheduleImportantCallAlarm(new Bundle(),
                    CTApp.getPrefInt("important_call_notify_rep") * 60 * 1000,
                    CTApp.getPrefLong("important_call_alarm_last_time"));
        }
    }
}
