/*
 * Scheduled task whose run step only refreshes the reminder alarm through Utils, passing true.
 */
package com.lorrovio.calltoolboxpro.receiver;

import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

class BootSyncTask extends ScheduledTask {

	final BootReceiver receiver;

	BootSyncTask(BootReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		Utils.refreshReminderAlarm(true);
	}

}
