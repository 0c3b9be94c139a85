/*
 * Lets the receiver's restoreRinger be scheduled or posted as a Runnable; the receiver is held
 * until the task runs.
 */
package com.lorrovio.calltoolboxpro.receiver;

/**
 * Runnable that asks the receiver to restore the ringer when it runs.
 */
class RingerRestoreTask implements Runnable {

	final ImportantCallAlarmReceiver receiver;

	RingerRestoreTask(ImportantCallAlarmReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.restoreRinger();
	}
}
