/*
 * Passes Bluetooth audio/video device events to the call monitor: while the app is enabled and a
 * CallMonitor instance exists, an ACL-connected broadcast reports a headset as plugged in, and any
 * other action for such a device reports it unplugged. Other device classes and events without a
 * device are ignored, and exceptions are logged.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.CallMonitor;
import com.lorrovio.calltoolboxpro.tools.AppLog;

public class BluetoothReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (CTApp.isAppEnabled()) {
			try {
				CallMonitor monitor = CallMonitor.getInstance();
				if (monitor != null) {
					BluetoothDevice device = (BluetoothDevice) intent.getExtras().get(BluetoothDevice.EXTRA_DEVICE);
					if (device != null) {
						BluetoothClass btClass = device.getBluetoothClass();
						if (btClass != null) {
							if (btClass.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO) {				
								if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
									monitor.onHeadsetPlugged(true);
								} else {
									monitor.onHeadsetPlugged(false);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				AppLog.logException(e.getMessage(), e);
			}
		}
	}
}
