/*
 * Scheduled task that reschedules the scheduler alarms only while the scheduler preference is on;
 * when it is off the run does nothing.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

class SchedulerStartTask extends ScheduledTask {
    final MainActivity activity;

    SchedulerStartTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (CTApp.getBoolean("scheduler")) {
            Utils.rescheduleSchedulerAlarms();
        }
    }
}
