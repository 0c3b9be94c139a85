package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class AutoAnswerCheckTask extends ScheduledTask {
    final CallMonitor callService;

    AutoAnswerCheckTask(CallMonitor service) {
        callService = service;
    }

    @Override
    public void run() {
        // Runs access$1600 with false only while isNear() holds and neither sessionStopped nor
        // callEnded is set.
        if (callService.isNear() && !callService.sessionStopped && !callService.callEnded) {
            CallMonitor.access$1600(callService, false);
        }
    }
}
