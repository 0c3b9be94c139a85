/*
 * Confirms a schedule deletion: the handler dismisses the dialog and starts a DeleteScheduleTask
 * for the stored id.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class ScheduleDeleteConfirm extends DialogClickHandler {
	final SchedulesListActivity activity;

	private final long scheduleId;
	private final String repeats;

	ScheduleDeleteConfirm(SchedulesListActivity schedulesListActivity,
			long scheduleId, String repeats) {
		activity = schedulesListActivity;
		this.scheduleId = scheduleId;
		this.repeats = repeats;
	}

	@Override
	public void cancelDialog() {
		dismissDialog();
		// The repeats string goes to the task as the schedule name used when its alarms are
		// removed.
		DeleteScheduleTask task = new DeleteScheduleTask(this, scheduleId, repeats);
		task.execute();
	}
}
