/*
 * Fills the fragment's savedMessages through ProgressTask. If a click arrived during loading, the
 * busy flag makes hideProgress clear it and open the reply dialog.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

class ReminderCallLoadTask extends ProgressTask {
	final ReminderCallSettingsFragment fragment;

	ReminderCallLoadTask(ReminderCallSettingsFragment fragment,
			ProgressDialog dialog) {
		super(dialog);
		this.fragment = fragment;
	}

	@Override
	public void doWork() {
		// This fills savedMessages, which the dialog listener and reply action read from.
		this.fragment.savedMessages = ContactUtils.getBlockedMessages();
	}

	@Override
	public void hideProgress() {
		super.hideProgress();
		if (this.fragment.busy) {
			this.fragment.busy = false;
			this.fragment.showReplyMessageDialog();
		}
	}

	@Override
	public void showProgress() {
	}
}
