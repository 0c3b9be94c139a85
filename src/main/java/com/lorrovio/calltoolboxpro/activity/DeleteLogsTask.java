/*
 * Deletes the selected log entries as a progress task. doWork deletes them by id and stores the
 * deleted count in progressValue. hideProgress then reads that count to decide whether to toast,
 * reload the details list and flag the activity's result as changed. doWork has to run before
 * hideProgress, because the count passes between them only through progressValue.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

import java.util.List;

class DeleteLogsTask extends ProgressTask {

	final BlockerLogDetailsActivity activity;

	private final List items;

	DeleteLogsTask(BlockerLogDetailsActivity parent, ProgressDialog progress,
			List listItems) {
		super(progress);
		this.activity = parent;
		items = listItems;
	}

	@Override
	public void doWork() {
		// Every element of items must be a String, since the list is copied into a String[] here.
		progressValue = ContactUtils.deleteEntriesByIds((String[]) items
				.toArray(new String[items.size()]));
	}

	@Override
	public void hideProgress() {
		super.hideProgress();
		// refresh only when something was deleted
		if (progressValue > 0) {
			String msg = String.format(CTApp.defaultLocale,
					CTApp.getStringRes(R.string.msg_del_items), progressValue,
					CTApp.getStringRes(R.string.item).toLowerCase(CTApp.defaultLocale));
			ToastUtils.showToast(msg);
			activity.adapter.getFilter().filter("");
			// Set only when at least one row was removed, so the activity can tell that its data
			// changed.
			activity.resultChanged = true;
		}
	}

}
