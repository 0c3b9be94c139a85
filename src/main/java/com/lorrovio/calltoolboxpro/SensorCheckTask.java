package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class SensorCheckTask extends ScheduledTask {
    final CallMonitor callService;

    SensorCheckTask(CallMonitor service) {
        callService = service;
    }

    @Override
    public void run() {
        // Ends the call only if it is active, was not answered manually, and isNear() is false.
        if (!callService.sessionStopped && callService.callActive && !callService.manualAnswer && !callService.isNear()) {
            callService.callEnded = PhoneControl.endCall2();
            if (callService.callEnded) {
                // Reached only when endCall2 reports success.
                CallMonitor.access$600(callService, 3);
            }
            // pendingCheck is cleared whether or not the call could be ended.
            callService.pendingCheck = false;
        }
    }
}
