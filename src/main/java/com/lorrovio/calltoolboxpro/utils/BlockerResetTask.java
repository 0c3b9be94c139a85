/*
 * Scheduled job that reloads the blocked-number list by calling BlockerService.loadBlockedNumbers
 * with -1.
 */
package com.lorrovio.calltoolboxpro.utils;

import com.lorrovio.calltoolboxpro.BlockerService;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class BlockerResetTask extends ScheduledTask {
    @Override
    public void run() {
        BlockerService.loadBlockedNumbers(-1);
    }
}
