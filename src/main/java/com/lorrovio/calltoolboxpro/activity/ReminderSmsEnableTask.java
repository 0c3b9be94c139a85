/*
 * Delayed task for turning SMS reminders on. It refreshes the reminder alarm only if reminder_sms
 * is still on when it runs.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

class ReminderSmsEnableTask extends ScheduledTask {
	final ReminderSmsChangeListener parent;

	ReminderSmsEnableTask(ReminderSmsChangeListener listener) {
		this.parent = listener;
	}

	@Override
	public void run() {
		if (CTApp.getBoolean("reminder_sms"))
			Utils.refreshReminderAlarm(false);
	}
}
