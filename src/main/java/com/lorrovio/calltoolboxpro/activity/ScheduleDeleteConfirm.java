package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class ScheduleDeleteConfirm extends DialogClickHandler {
	final SchedulesListActivity activity;

	private final long scheduleId;
	private final String scheduleName;

	ScheduleDeleteConfirm(SchedulesListActivity schedulesListActivity,
			long scheduleId, String scheduleName) {
		activity = schedulesListActivity;
		this.scheduleId = scheduleId;
		this.scheduleName = scheduleName;
	}

	@Override
	public void cancelDialog() {
		dismissDialog();
		DeleteScheduleTask task = new DeleteScheduleTask(this, scheduleId, scheduleName);
		task.execute();
	}
}
