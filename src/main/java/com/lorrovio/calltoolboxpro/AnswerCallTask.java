/*
 * A scheduled task that answers the incoming call through PhoneControl; it reads the shared
 * CallMonitor flags only when it runs, so a call answered, ended or stopped in the meantime is
 * left alone.
 */
package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class AnswerCallTask extends ScheduledTask {
    final CallMonitor callService;

    AnswerCallTask(CallMonitor service) {
        callService = service;
    }

    @Override
    public void run() {
        // Answers only a call that is still ringing and not yet active, ended or stopped, so a
        // late run does nothing.
        if (callService.ringing && !callService.answered && !callService.callEnded && !callService.ended) {
            PhoneControl.answerCall();
        }
    }
}
