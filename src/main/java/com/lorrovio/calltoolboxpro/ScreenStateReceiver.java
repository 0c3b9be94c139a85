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
        // screenHandler may be null, so it is checked first.
        if (callService.screenHandler != null) {
            callService.screenHandler.onScreenStateChanged();
        }
        // Two cases acquire the wake lock. In the first, wake is enabled, the lock is not held,
        // isNear() is false, and wakeMode is 1 or 2. In the second, a headset is connected and
        // wakeMode is 1 or 3.
        if ((callService.wakeEnabled && !PhoneControl.getWakeUpWakeLock().isHeld() && !callService.isNear() && (callService.wakeMode == 1 || callService.wakeMode == 2)) || (callService.isHeadsetConnected() && (callService.wakeMode == 1 || callService.wakeMode == 3))) {
            PhoneControl.getWakeUpWakeLock().acquire();
        }
    }
}
