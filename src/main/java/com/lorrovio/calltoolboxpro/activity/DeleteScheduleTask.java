/*
 * Deletes one schedule from the database in the background. On success it refreshes the schedule
 * list, shows a deleted toast and removes the alarms keyed by the schedule id.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

class DeleteScheduleTask extends ProgressTask {
	final ScheduleDeleteConfirm parent;

	private final long scheduleId;
	private final String scheduleName;

	DeleteScheduleTask(ScheduleDeleteConfirm scheduleDeleteConfirm,
			long scheduleId, String scheduleName) {
		parent = scheduleDeleteConfirm;
		this.scheduleId = scheduleId;
		this.scheduleName = scheduleName;
	}

	@Override
	public void doWork() {
		// The boolean from deleteSchedule becomes 1 or 0, so hideProgress can test progressValue >
		// 0.
		progressValue = CallToolboxDatabase.getInstance(CTApp.getInstance())
				.deleteSchedule(scheduleId) ? 1 : 0;
	}

	@Override
	public void hideProgress() {
		if (progressValue > 0) {
			parent.activity.adapter.getFilter().filter(null);
			ToastUtils.showToast(String.format(CTApp.defaultLocale,
					CTApp.getStringRes(R.string.msg_item_deleted),
					CTApp.getStringRes(R.string.schedule)));
			// The alarm name is the fixed prefix plus the id, so id 7 gives a name ending in
			// "scheduleTask_7".
			Utils.removeAlarms("com.lorrovio.calltoolboxpro.scheduleTask_"
					+ scheduleId, scheduleName);
		}

		super.hideProgress();
	}
}
