/*
 * Handles a click on the reply preference. If the message load task hasn't finished, it sets busy
 * and shows the progress dialog, and the load task then opens the reply dialog once it finishes.
 * Otherwise the dialog opens at once.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.AsyncTask;
import android.preference.Preference;

import com.lorrovio.calltoolboxpro.utils.Utils;

class ReminderCallClickListener implements
		Preference.OnPreferenceClickListener {

	final ReminderCallSettingsFragment fragment;

	ReminderCallClickListener(ReminderCallSettingsFragment rcsFragment) {
		this.fragment = rcsFragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (!this.fragment.loadTask.getStatus().equals(
				AsyncTask.Status.FINISHED)) {
			this.fragment.busy = true;
			Utils.showProgress(this.fragment.progressDialog, true);
		} else {
			this.fragment.showReplyMessageDialog();
		}
		return true;
	}
}
