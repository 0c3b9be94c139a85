package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

class RefreshSchedulesTask extends ScheduledTask {
	final SchedulesListActivity activity;

	RefreshSchedulesTask(SchedulesListActivity schedulesListActivity) {
		activity = schedulesListActivity;
	}

	@Override
	public void run() {
		// Scheduler alarms are rebuilt first, and cancelScheduleAlarms(0) runs after them.
		Utils.rescheduleSchedulerAlarms();
		Utils.cancelScheduleAlarms(0);
	}
}
