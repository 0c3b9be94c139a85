package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.receiver.AlarmReceiver;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

/**
 * Fires a due reminder and refreshes the alarm, then clears running so the observer can schedule
 * this task again.
 */
class ReminderAlarmTask extends ScheduledTask {

    final MmsObserver observer;

    ReminderAlarmTask(MmsObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        Utils.fireReminderIfDue();
        AlarmReceiver.refreshReminder();
        observer.running = false;
    }
}
