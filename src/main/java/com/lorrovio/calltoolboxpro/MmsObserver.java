/*
 * Turns SMS/MMS provider change notifications into at most one outstanding ReminderAlarmTask,
 * which clears the shared flag when it finishes.
 */
package com.lorrovio.calltoolboxpro;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the SMS/MMS provider while the reminder runs. running keeps a second task from starting
 * while one is outstanding; ReminderAlarmTask clears it.
 */
class MmsObserver extends ContentObserver {
    boolean running = false;

    MmsObserver(Handler handler) {
        super(handler);
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Changes made by the app itself are reported as well.
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Changes that arrive while a task is outstanding are dropped, not queued.
        if (!this.running) {
            this.running = true;
            new ReminderAlarmTask(this).runNow();
        }
    }
}
