/*
 * Acts on the option picked in a schedule's item dialog. Index 0 opens ScheduleEditActivity for
 * that schedule, index 1 asks the list activity to delete it, and any other index does nothing.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.DialogInterface;
import android.content.Intent;

class ScheduleItemDialogListener implements DialogInterface.OnClickListener {
	final SchedulesListActivity activity;
	private final long scheduleId;
	private final String repeats;

	ScheduleItemDialogListener(SchedulesListActivity schedulesListActivity,
			long scheduleId, String repeats) {
		activity = schedulesListActivity;
		this.scheduleId = scheduleId;
		this.repeats = repeats;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			Intent intent = new Intent(activity, ScheduleEditActivity.class);
			intent.putExtra("com.lorrovio.calltoolboxpro.schedules_list_extra_edit_id",
					scheduleId);
			// Request code 1 marks this edit when the result comes back to the list activity.
			activity.startActivityForResult(intent, 1);
		} else if (which == 1) {
			activity.tryDelete(scheduleId, repeats);
		}
	}
}
