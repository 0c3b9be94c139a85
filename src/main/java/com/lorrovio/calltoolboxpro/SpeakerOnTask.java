/*
 * Turns on the speakerphone for a live call away from the ear; unlike AutoAnswerSpeakerTask it
 * neither takes the wake lock nor sets speakerPending.
 */
package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class SpeakerOnTask extends ScheduledTask {
    final CallMonitor callService;

    SpeakerOnTask(CallMonitor service) {
        callService = service;
    }

    @Override
    public void run() {
        // Runs only while the phone isn't held to the ear, isNear() is false, and the session
        // and call are live.
        if (!callService.stableOrientation && !callService.isNear() && !callService.ended && !callService.callEnded) {
            callService.setSpeakerphone(true);
        }
    }
}
