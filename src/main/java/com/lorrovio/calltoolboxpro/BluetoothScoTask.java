/*
 * Scheduled task that waits for the Bluetooth adapter to report enabled, then marks the
 * CallMonitor as toggled and turns on Bluetooth SCO audio unless a headset is connected.
 */
package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

class BluetoothScoTask extends ScheduledTask {
    final CallMonitor callService;
    private final long startedAt;

    BluetoothScoTask(CallMonitor service, long startedAtMillis) {
        callService = service;
        startedAt = startedAtMillis;
    }

    @Override
    public void run() {
        // Integer seconds since startedAt: 29999 ms gives 29 and the task still runs, while 30000
        // ms gives 30 and it ends without rescheduling.
        if ((Utils.currentTimeMillis() - startedAt) / 1000 < 30) {
            if (callService.bluetoothAdapter.isEnabled()) {
                // bluetoothToggled is set even when isHeadsetConnected() is true and SCO is not switched
                // on.
                callService.bluetoothToggled = true;
                if (!callService.isHeadsetConnected()) {
                    try {
                        // Any device discovery in progress is cancelled before SCO is switched on.
                        if (callService.bluetoothAdapter.isDiscovering()) {
                            callService.bluetoothAdapter.cancelDiscovery();
                        }
                        callService.audioManager.setBluetoothScoOn(true);
                    } catch (Exception e) {
                        AppLog.logException(e.getMessage(), e);
                    }
                }
            } else {
                // While the adapter is still off, poll again in 500 ms, which allows about 60
                // tries inside the 30 s window.
                scheduleAfter(500);
            }
        }
    }
}
