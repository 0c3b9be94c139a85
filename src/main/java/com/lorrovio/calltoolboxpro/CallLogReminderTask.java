/*
 * Run by CallLogObserver after a call log change: it cancels the reminder when nothing is pending,
 * refreshes the reminder alarm, and then lets the observer start another task.
 */
package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.receiver.AlarmReceiver;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

class CallLogReminderTask extends ScheduledTask {
    final CallLogObserver manager;

    CallLogReminderTask(CallLogObserver manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Utils.cancelReminderIfNothingPending();
        AlarmReceiver.refreshReminder();
        // alarmActive is cleared only after the reminder alarm has been checked and refreshed.
        manager.alarmActive = false;
    }
}
