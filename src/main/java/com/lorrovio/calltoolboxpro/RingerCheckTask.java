package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class RingerCheckTask extends ScheduledTask {
    final CallMonitor callService;

    RingerCheckTask(CallMonitor service) {
        callService = service;
    }

    @Override
    public void run() {
        // Ends a ringing call unless it was answered manually while alertPending is set.
        if (!callService.sessionStopped && callService.callRinging && (!callService.manualAnswer || !callService.alertPending)) {
            callService.callEnded = PhoneControl.endCall2();
            if (callService.callEnded) {
                // Reached only when endCall2 succeeds. pendingCheck is cleared either way.
                CallMonitor.access$600(callService, 4);
            }
            callService.pendingCheck = false;
        }
    }
}
