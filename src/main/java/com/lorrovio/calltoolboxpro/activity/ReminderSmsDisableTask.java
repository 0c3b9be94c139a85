/*
 * Delayed task for turning SMS reminders off. It re-reads reminder_sms when it runs and cancels
 * only if the setting is still off.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

class ReminderSmsDisableTask extends ScheduledTask {
	final ReminderSmsChangeListener parent;

	ReminderSmsDisableTask(ReminderSmsChangeListener listener) {
		this.parent = listener;
	}

	@Override
	public void run() {
		if (!CTApp.getBoolean("reminder_sms"))
			Utils.cancelReminderIfNothingPending();
	}
}
