package com.lorrovio.calltoolboxpro.receiver;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;

/**
 * Keeps one call's id, name and number. It reposts itself every 4 seconds while the phone is busy,
 * then triggers the important-call alarm with them.
 */
class ImportantCallTask implements Runnable {

	private final String callNumber;
	private final long callId;
	private final String callName;
	final ImportantCallAlarmReceiver receiver;

	ImportantCallTask(ImportantCallAlarmReceiver receiver, long callId, String callName, String callNumber) {
		this.receiver = receiver;
		this.callId = callId;
		this.callName = callName;
		this.callNumber = callNumber;
	}

	@Override
	public void run() {
		if (PhoneControl.isPhoneBusy()) {
			receiver.handler.postDelayed(this, 4000);
		} else {
			receiver.triggerAlarm(callId, callName, callNumber);
		}
	}
}
