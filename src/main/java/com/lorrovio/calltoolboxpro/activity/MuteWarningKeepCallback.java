/*
 * Dialog handler for the recorder's mute warning. It closes the dialog and then saves the dialog
 * checkbox state through the settings fragment.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.widget.CheckBox;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class MuteWarningKeepCallback extends DialogClickHandler {

	MuteWarningKeepCallback (RecorderSettingsFragment settingsFragment, CheckBox checkBox) {
		fragment = settingsFragment;
		cb = checkBox;
	}

	final RecorderSettingsFragment fragment;
	/**
	 * The dialog's checkbox, read only when the handler fires.
	 */
	private final CheckBox cb;

	@Override
	public void cancelDialog () {
		dismissDialog ();
		// Passes the dialog checkbox state to saveMuteWarningDismissed, whichever way it is set.
		fragment.saveMuteWarningDismissed (cb.isChecked ());
	}
}
