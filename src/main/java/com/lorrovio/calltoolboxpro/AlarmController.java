package com.lorrovio.calltoolboxpro;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the call log while the reminder runs. alarmActive keeps a second task from starting
 * while one is outstanding; AlarmStopTask clears it.
 */
class AlarmController extends ContentObserver {
    boolean alarmActive = false;

    AlarmController(Handler handler) {
        super(handler);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (!this.alarmActive) {
            this.alarmActive = true;
            new AlarmStopTask(this).runNow();
        }
    }
}
