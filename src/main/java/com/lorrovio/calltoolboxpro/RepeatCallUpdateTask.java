/*
 * Records the current call with Utils.updateRepeatCalls, reading the number and the start time
 * from the shared CallMonitor when the task runs.
 */
package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

class RepeatCallUpdateTask extends ScheduledTask {
    final CallMonitor callService;

    RepeatCallUpdateTask(CallMonitor service) {
        callService = service;
    }

    @Override
    public void run() {
        // Passes the caller's number and the call start time to Utils.updateRepeatCalls.
        Utils.updateRepeatCalls(callService.callerNumber, callService.callStartTime, false);
    }
}
