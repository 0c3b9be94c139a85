/*
 * Turns call log change notifications into at most one outstanding CallLogReminderTask, which
 * clears the shared flag when it finishes.
 */
package com.lorrovio.calltoolboxpro;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the call log while the reminder runs. alarmActive keeps a second task from starting
 * while one is outstanding; CallLogReminderTask clears it.
 */
class CallLogObserver extends ContentObserver {
    boolean alarmActive = false;

    CallLogObserver(Handler handler) {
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
        if (!this.alarmActive) {
            this.alarmActive = true;
            new CallLogReminderTask(this).runNow();
        }
    }
}
