/*
 * Delayed task for turning reminder calls off. It re-reads reminder_call when it runs and cancels
 * only if the setting is still off.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

class ReminderCallDisableTask extends ScheduledTask {
	final ReminderCallChangeListener parent;

	ReminderCallDisableTask(ReminderCallChangeListener listener) {
		this.parent = listener;
	}

	@Override
	public void run() {
		if (!CTApp.getBoolean("reminder_call"))
			Utils.cancelReminderIfNothingPending();
	}
}
