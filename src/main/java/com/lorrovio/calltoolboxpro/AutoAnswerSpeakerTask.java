/*
 * A scheduled task that turns on the speakerphone and the wake lock for a live call on the shared
 * CallMonitor when the phone is away from the ear, and records this in speakerPending.
 */
package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class AutoAnswerSpeakerTask extends ScheduledTask {
    final CallMonitor callService;

    AutoAnswerSpeakerTask(CallMonitor service) {
        callService = service;
    }

    @Override
    public void run() {
        // Same guard as SpeakerOnTask. speakerPending is set only after both setSpeakerphone and
        // setWakeLock have run.
        if (!callService.stableOrientation && !callService.isNear() && !callService.ended && !callService.callEnded) {
            callService.setSpeakerphone(true);
            callService.setWakeLock(true);
            callService.speakerPending = true;
        }
    }
}
