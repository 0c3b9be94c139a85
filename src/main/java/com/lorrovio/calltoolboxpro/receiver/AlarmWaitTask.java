/*
 * While the phone is busy, reposts itself every 4 seconds on the receiver's handler, then has the
 * receiver announce the SMS.
 */
package com.lorrovio.calltoolboxpro.receiver;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;

class AlarmWaitTask implements Runnable {

	final AlarmReceiver receiver;

	AlarmWaitTask(AlarmReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		if (PhoneControl.isPhoneBusy()) {
			receiver.handler.postDelayed(this,
					4000L);
		} else {
			receiver.announceSms();
		}
	}
}
