/*
 * Delayed task that posts the blocked-call notification, using the caller name CallBlocker has
 * cached or now loads.
 */
package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class BlockLogTask extends ScheduledTask {

    @Override
    public void run() {
        CallBlocker.showBlockNotification(CallBlocker.getCallerName());
    }
}
