/*
 * Defers battery-status handling until the phone is idle, retrying every 5 seconds on the
 * adapter's handler. It then passes the adapter and the original intent to
 * PowerConnectionReceiver.handleBatteryStatus.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.content.Intent;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;

class PowerEventTask implements Runnable {

	final PowerConnectionEventReceiver receiverAdapter;
	private final Intent intent;

	PowerEventTask(PowerConnectionEventReceiver receiverAdapter, Intent intent) {
		this.receiverAdapter = receiverAdapter;
		this.intent = intent;
	}

	@Override
	public void run() {
		if (PhoneControl.isPhoneBusy()) {
			// perform a delayed repeat check in 5 seconds
			receiverAdapter.handler.postDelayed(this, 5000L);
		} else {
			receiverAdapter.receiver.handleBatteryStatus(receiverAdapter, intent);
		}
	}
}
