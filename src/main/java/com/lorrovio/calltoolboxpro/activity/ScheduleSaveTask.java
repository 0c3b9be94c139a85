/*
 * Saves the schedule being edited in the background, and schedules its task only if the save
 * returned a positive value. hideProgress then shows a toast that depends on editing versus a new
 * save, sets the result and finishes the editor.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class ScheduleSaveTask extends ProgressTask {
	final ScheduleEditActivity activity;

	ScheduleSaveTask(ScheduleEditActivity scheduleEditActivity,
			ProgressDialog progressDialog) {
		super(progressDialog);
		activity = scheduleEditActivity;
	}

	@Override
	public void doWork() {
		progressValue = activity.saveToDatabase();
		// Scheduling runs only after a successful save, so a failed save arms nothing.
		if (progressValue > 0)
			activity.scheduleTask();
	}

	@Override
	public void hideProgress() {
		super.hideProgress();
		if (progressValue > 0) {
			if (activity.isEditing)
				ToastUtils.showToast(R.string.msg_updated_schedule);
			else
				ToastUtils.showToast(R.string.msg_saved_schedule);

			activity.setResult(Activity.RESULT_OK);
		} else {
			if (activity.isEditing)
				ToastUtils.showToast(R.string.err_update_schedule_failed);
			else
				ToastUtils.showToast(R.string.err_save_schedule_failed);

			activity.setResult(Activity.RESULT_CANCELED);
		}

		// The editor closes whether the save succeeded or failed.
		activity.finish();
	}
}
