/*
 * Waits until the phone is no longer busy, re-checking every 4 seconds through the receiver's
 * handler. It then calls AlarmReceiver.updateReminder(false) and logs any exception that call
 * throws.
 */
package com.lorrovio.calltoolboxpro.receiver;

import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;

class AlarmRetryTask implements Runnable {

	final AlarmReceiver receiver;

	AlarmRetryTask(AlarmReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		if (PhoneControl.isPhoneBusy()) {
			receiver.handler.postDelayed(this,
					4000L);
		} else {
			try {
				AlarmReceiver.updateReminder(false);
			} catch (Exception e) {
				AppLog.logException(e.getMessage(), e);
			}
		}
	}
	
}
