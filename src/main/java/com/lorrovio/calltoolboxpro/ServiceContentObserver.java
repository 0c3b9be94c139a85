/*
 * Content observer for ImportantCallService that starts an ImportantCallAlarmClearTask on a change
 * unless one is already pending.
 */
package com.lorrovio.calltoolboxpro;

import android.database.ContentObserver;
import android.os.Handler;

class ServiceContentObserver extends ContentObserver {
    final ImportantCallService service;
    /**
     * Set before the task starts; nothing in this class clears it, so later changes are ignored
     * while it stays true.
     */
    boolean pending = false;

    public ServiceContentObserver(ImportantCallService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (!this.pending) {
            this.pending = true;
            new ImportantCallAlarmClearTask(this).runNow();
        }
    }
}
