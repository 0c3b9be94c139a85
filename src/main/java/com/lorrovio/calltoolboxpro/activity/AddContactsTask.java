/*
 * Imports the selected contacts, applies the chosen delete actions, then shows a toast with the
 * count, sets the activity result and finishes the activity. It reaches the activity through
 * parent.listener.activity and does not hold it directly.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

class AddContactsTask extends ProgressTask {
	final AddConfirmCallback parent;
	private final boolean deleteContacts;
	private final boolean deleteCallLogs;
	private final boolean deleteSms;
	private final Intent intent;
	
	AddContactsTask(final AddConfirmCallback parent,
			final ProgressDialog p, boolean deleteContacts, boolean deleteCallLogs, boolean deleteSms, final Intent intent) {
		super(p);
		this.parent = parent;
		this.deleteContacts = deleteContacts;
		this.deleteCallLogs = deleteCallLogs;
		this.deleteSms = deleteSms;
		this.intent = intent;
	}

	@Override
	public void doWork() {
		// The import count becomes progressValue, which hideProgress reads later. The delete
		// actions run after the import whatever that count is.
		this.progressValue = parent.listener.activity.importSelectedContacts();
            parent.listener.activity.applyContactActions(deleteContacts, deleteCallLogs, deleteSms);
	}

	@Override
	public void hideProgress() {
		super.hideProgress();
		Utils.showAddResultToast(this.progressValue);
		// A count of zero or less sets RESULT_CANCELED. Both result codes return the same Intent.
		if (progressValue > 0) {
			parent.listener.activity.setResult(Activity.RESULT_OK, intent);
			// The background task is started only when sectType is 4 and at least one contact was
			// added.
			if (parent.listener.activity.sectType == 4) {
				Utils.startBackgroundTask();
			}
		} else {
			parent.listener.activity.setResult(Activity.RESULT_CANCELED, intent);
		}
		parent.listener.activity.finish();
	}
}
