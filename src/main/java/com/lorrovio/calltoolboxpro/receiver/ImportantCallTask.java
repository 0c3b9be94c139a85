package com.lorrovio.calltoolboxpro.receiver;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;

/**
 * Keeps one call's time, name and number. It reposts itself every 4 seconds while the phone is busy,
 * then triggers the important-call alarm with them.
 */
class ImportantCallTask implements Runnable {

	private final String callNumber;
	private final long callTime;
	private final String callName;
	final ImportantCallAlarmReceiver receiver;

	ImportantCallTask(ImportantCallAlarmReceiver receiver, long callTime, String callName, String callNumber) {
		this.receiver = receiver;
		this.callTime = callTime;
		this.callName = callName;
		this.callNumber = callNumber;
	}

	@Override
	public void run() {
		if (PhoneControl.isPhoneBusy()) {
			receiver.handler.postDelayed(this, 4000);
		} else {
			receiver.triggerAlarm(callTime, callName, callNumber);
		}
	}
}
