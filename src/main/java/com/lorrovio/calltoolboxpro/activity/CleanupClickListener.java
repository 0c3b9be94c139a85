/*
 * Asks the user to confirm a cleanup of old recordings; the dialog's handler,
 * CleanupConfirmCallback, starts a CleanupTask that does the removal behind the fragment's
 * progress dialog.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

@SuppressWarnings("deprecation")
class CleanupClickListener implements Preference.OnPreferenceClickListener {

	/**
	 * CleanupConfirmCallback and CleanupTask use this field to reach the fragment's progress
	 * dialog, storage info and summary.
	 */
	final RecorderSettingsFragment fragment;

	CleanupClickListener (RecorderSettingsFragment settingsFragment) {
		fragment = settingsFragment;
	}

	@Override
	public boolean onPreferenceClick (Preference preference) {
        CleanupConfirmCallback callback = new CleanupConfirmCallback(this);
        Dialogs.showMessageWithListeners(CTApp.getStringRes(R.string.recorder_cleanup_title), CTApp.getStringRes(R.string.msg_rec_confirm_clean), callback, null, -1);
		// Returning false reports the click as not handled, so the preference's default click
		// handling still runs.
		return false;
	}
}
