/*
 * Imports the selected contacts with no confirm step, shows a toast with the count, sets a result
 * with the Intent and finishes the activity. It follows the same steps as AddContactsTask but
 * applies no delete actions.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

/**
 * 不弹出提示框的添加
 */
class AddSimpleContactTask extends ProgressTask {
	final ContactListAddMenuListener listener;
	private final Intent intent;
	
	AddSimpleContactTask(final ContactListAddMenuListener listener,
			final ProgressDialog p, final Intent intent) {
		super(p);
		this.listener = listener;
		this.intent = intent;
	}

	@Override
	public void doWork() {
		this.progressValue = this.listener.activity.importSelectedContacts();
	}

	@Override
	public void hideProgress() {
		super.hideProgress();
		Utils.showAddResultToast(this.progressValue);
		// Nothing added gives RESULT_CANCELED and anything added gives RESULT_OK. Both return the
		// same Intent, and when sectType is 4 a successful add also starts the background task.
		if (this.progressValue > 0) {
			this.listener.activity.setResult(Activity.RESULT_OK, intent);
			if (this.listener.activity.sectType == 4) {
				Utils.startBackgroundTask();
			}
		} else {
			this.listener.activity.setResult(Activity.RESULT_CANCELED, intent);
		}
		this.listener.activity.finish();
	}
}
