package com.lorrovio.calltoolboxpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;

class ScreenStateReceiver extends BroadcastReceiver {
    final CallMonitor callService;

    ScreenStateReceiver(CallMonitor service) {
        callService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // announcer may be null, so it is checked first.
        if (callService.announcer != null) {
            callService.announcer.release();
            callService.announcer = null;
        }
        // Two cases acquire the wake lock. In the first, auto speaker is on, the lock is not held,
        // isNear() is false, and screenMode is 1 or 2. In the second, a headset is connected and
        // screenMode is 1 or 3.
        if ((callService.autoSpeaker && !PhoneControl.getWakeUpWakeLock().isHeld() && !callService.isNear() && (callService.screenMode == 1 || callService.screenMode == 2)) || (callService.isHeadsetConnected() && (callService.screenMode == 1 || callService.screenMode == 3))) {
            PhoneControl.getWakeUpWakeLock().acquire();
        }
    }
}
