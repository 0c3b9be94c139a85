/*
 * A scheduled task that removes call log entries for one number, fixed at construction, through
 * CallBlocker.deleteCallLog.
 */
package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

/**
 * Makes up to three attempts and stops at the first one that deletes something. Each failed
 * attempt is followed by a 500 ms sleep, so all three failing take about 1.5 s. An interrupt ends
 * the retries without logging.
 */
class CallLogDeleteTask extends ScheduledTask {

    private final String phoneNumber;

    CallLogDeleteTask(String number){
        this.phoneNumber = number;
    }

    @Override
    public void run() {
        try {
            int retryCount = 3;
            int deletedCount = 0;
            int retryIndex = 0;

            for (retryIndex = 0; retryIndex < retryCount; retryIndex++) {
                deletedCount = CallBlocker.deleteCallLog(phoneNumber);
                // A positive count means something was removed, so the remaining attempts are
                // skipped; zero or a negative count counts as a miss and leads to another attempt.
                if (deletedCount > 0) {
                    return;
                }
                Thread.sleep(500L);
            }

        } catch (InterruptedException e) {}

    }
}
