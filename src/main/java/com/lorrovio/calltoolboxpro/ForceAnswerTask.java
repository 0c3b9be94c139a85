package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class ForceAnswerTask extends ScheduledTask {
    final CallMonitor callService;

    ForceAnswerTask(CallMonitor service) {
        callService = service;
    }

    @Override
    public void run() {
        // Same guard as AnswerWaitTask. forceAnswerPending is set only after both access$1600 and
        // access$1800 have run.
        if (!callService.manualAnswer && !callService.isNear() && !callService.sessionStopped && !callService.callEnded) {
            CallMonitor.access$1600(callService, true);
            CallMonitor.access$1800(callService, true);
            callService.forceAnswerPending = true;
        }
    }
}
