/*
 * Turns off the speakerphone for a live call once CallMonitor reports the phone is near; it is the
 * counterpart of SpeakerOnTask.
 */
package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class SpeakerOffTask extends ScheduledTask {
    final CallMonitor callService;

    SpeakerOffTask(CallMonitor service) {
        callService = service;
    }

    @Override
    public void run() {
        // Runs setSpeakerphone(false) only while isNear() holds and neither ended nor
        // callEnded is set.
        if (callService.isNear() && !callService.ended && !callService.callEnded) {
            callService.setSpeakerphone(false);
        }
    }
}
