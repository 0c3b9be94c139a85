/*
 * Ends a still-ringing call on the shared CallMonitor and reports event 4 when it succeeds.
 */
package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class RejectCallTask extends ScheduledTask {
    final CallMonitor callService;

    RejectCallTask(CallMonitor service) {
        callService = service;
    }

    @Override
    public void run() {
        // Ends a ringing call unless the phone is held to the ear while onEarAnswer is set.
        if (!callService.ended && callService.ringing && (!callService.stableOrientation || !callService.onEarAnswer)) {
            // The result is stored in callEnded, which AnswerCallTask and the speaker tasks check,
            // so they stay idle after a successful end.
            callService.callEnded = PhoneControl.endCall();
            if (callService.callEnded) {
                // Reached only when endCall succeeds. offEarEndScheduled is cleared either way.
                callService.notifyCallEvent(4);
            }
            callService.offEarEndScheduled = false;
        }
    }
}
