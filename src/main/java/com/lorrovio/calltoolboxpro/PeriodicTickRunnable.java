/*
 * Self-reposting tick that shows the CallMonitor's reminder toast until either end flag is set.
 */
package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.utils.Utils;

class PeriodicTickRunnable implements Runnable {
    final CallMonitor callService;

    PeriodicTickRunnable(CallMonitor service) {
        callService = service;
    }

    @Override
    public void run() {
        if (!callService.ended && !callService.callEnded) {
            long startedAt = Utils.currentTimeMillis();
            callService.showReminderToast();
            // Repost so that ticks stay about 5.5 seconds apart
            callService.handler.postDelayed(this, 5500 - (Utils.currentTimeMillis() - startedAt));
        }
    }
}
