/*
 * Receives wired headset plug broadcasts for the CallMonitor, records the new state, may schedule
 * an auto answer when a headset is plugged in, and passes every state change to
 * handleAudioRouteChange.
 */
package com.lorrovio.calltoolboxpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrovio.calltoolboxpro.tools.CallAnswerHelper;
import com.lorrovio.calltoolboxpro.utils.Utils;

class WiredHeadsetReceiver extends BroadcastReceiver {
    final CallMonitor callService;

    WiredHeadsetReceiver(CallMonitor service) {
        callService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String deviceName = intent.getStringExtra("name");
            // Broadcasts naming CallAnswerHelper.headsetName are ignored; a missing name gives
            // null, which is processed.
            if (!CallAnswerHelper.headsetName.equals(deviceName)) {
                boolean plugged;
                // A missing state extra defaults to 0 and counts as unplugged.
                if (intent.getIntExtra("state", 0) != 0) {
                    plugged = true;
                } else {
                    plugged = false;
                }
                // Only a change from headsetPresent is acted on, so a repeated broadcast with the
                // same state does nothing.
                if (plugged != callService.headsetPresent) {
                    CallAnswerHelper.setHeadsetConnected(plugged);
                    callService.headsetPresent = plugged;
                    // Auto answer is skipped when answerScheduled is already true.
                    if (plugged && callService.autoAnswerArmed && !callService.answerScheduled) {
                        // More than 2000 ms after callStartTime, answer after 1000 ms. Earlier,
                        // use the configured delay in seconds: the default 2 gives 2000 ms.
                        if (Utils.currentTimeMillis() - callService.callStartTime > 2000) {
                            callService.scheduleAutoAnswer(1000, false, false);
                        } else {
                            callService.scheduleAutoAnswer(CTApp.getInt("auto_answer_delay", 2) * 1000, false, false);
                        }
                    }
                    callService.handleAudioRouteChange(plugged, callService.headsetVolume);
                }
            }
        }
    }
}
