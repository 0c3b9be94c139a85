/*
 * Scheduled task, the counterpart of SchedulerStartTask, that cancels scheduler alarms with
 * argument 1 only once the scheduler preference is off.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

class SchedulerStopTask extends ScheduledTask {
    final MainActivity activity;

    SchedulerStopTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!CTApp.getBoolean("scheduler")) {
            Utils.cancelScheduleAlarms(1);
        }
    }
}
