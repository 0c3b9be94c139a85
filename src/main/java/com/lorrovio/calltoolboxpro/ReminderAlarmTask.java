package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.receiver.AlarmReceiver;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

/**
 * Cancels a reminder alarm with nothing pending and refreshes the reminder, then clears running so
 * the observer can schedule this task again.
 */
class ReminderAlarmTask extends ScheduledTask {

    final MmsObserver observer;

    ReminderAlarmTask(MmsObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        Utils.cancelReminderIfNothingPending();
        AlarmReceiver.refreshReminder();
        observer.running = false;
    }
}
