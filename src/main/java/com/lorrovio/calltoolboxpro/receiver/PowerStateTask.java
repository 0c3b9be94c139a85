/*
 * Runnable that unregisters the receiver's batteryReceiver through the receiver's own unregister
 * method.
 */
package com.lorrovio.calltoolboxpro.receiver;

class PowerStateTask implements Runnable {

	final PowerConnectionReceiver receiver;

	PowerStateTask(PowerConnectionReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.unregister(receiver.batteryReceiver);
	}
}
