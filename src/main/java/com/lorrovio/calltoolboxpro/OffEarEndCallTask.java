/*
 * Ends an answered call once the phone has moved away from the ear, and reports it through
 * CallMonitor.notifyCallEvent with event 3.
 */
package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class OffEarEndCallTask extends ScheduledTask {
    final CallMonitor callService;

    OffEarEndCallTask(CallMonitor service) {
        callService = service;
    }

    @Override
    public void run() {
        // Ends the call only if it is active, the phone is not held to the ear, and isNear() is false.
        if (!callService.ended && callService.answered && !callService.stableOrientation && !callService.isNear()) {
            // callEnded takes the result of endCall, so after a failed attempt it stays false and
            // the speaker tasks keep acting on the call.
            callService.callEnded = PhoneControl.endCall();
            if (callService.callEnded) {
                // Reached only when endCall reports success.
                callService.notifyCallEvent(3);
            }
            // offEarEndScheduled is cleared whether or not the call could be ended.
            callService.offEarEndScheduled = false;
        }
    }
}
