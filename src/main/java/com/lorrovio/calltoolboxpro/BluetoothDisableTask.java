/*
 * Scheduled task that switches Bluetooth off on the CallMonitor's adapter once the phone is no
 * longer busy, and does nothing if the adapter is already off.
 */
package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class BluetoothDisableTask extends ScheduledTask {
    final CallMonitor callService;

    BluetoothDisableTask(CallMonitor service) {
        callService = service;
    }

    @Override
    public void run() {
        if (callService.bluetoothAdapter.isEnabled()) {
            // Turning Bluetooth off waits for the phone to be idle, checking again every
            // bluetoothDelay × 1000 ms.
            if (PhoneControl.isPhoneBusy()) {
                scheduleAfter(callService.bluetoothDelay * 1000);
            } else {
                // Any exception from disable() is dropped, so a failed attempt is not retried.
                try {
                    callService.bluetoothAdapter.disable();
                } catch (Exception e) {
                }
            }
        }
    }
}
