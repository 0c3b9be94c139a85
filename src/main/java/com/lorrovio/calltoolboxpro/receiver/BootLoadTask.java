/*
 * Scheduled task whose run step only asks Utils to reschedule the scheduler alarms.
 */
package com.lorrovio.calltoolboxpro.receiver;

import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

class BootLoadTask extends ScheduledTask {

	final BootReceiver receiver;

	BootLoadTask(BootReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		Utils.rescheduleSchedulerAlarms();
	}

}
