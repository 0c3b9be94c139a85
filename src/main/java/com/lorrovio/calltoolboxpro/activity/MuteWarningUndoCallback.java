/*
 * Dialog handler that undoes a preference change after the mute warning. It sets the checkbox
 * preference back to checked and saves the dialog checkbox state.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.CheckBoxPreference;
import android.widget.CheckBox;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

@SuppressWarnings("deprecation")
class MuteWarningUndoCallback extends DialogClickHandler {

	MuteWarningUndoCallback (RecorderSettingsFragment settingsFragment, CheckBoxPreference checkPref, CheckBox checkBox) {
		fragment = settingsFragment;
		pref = checkPref;
		cb = checkBox;
	}

	/**
	 * Unlike MuteWarningKeepCallback, this handler does not call dismissDialog.
	 */
	@Override
	public void cancelDialog () {
		// Re-checks the preference first, then saves the checkbox state the same way
		// MuteWarningKeepCallback does.
		pref.setChecked (true);
		fragment.saveMuteWarningDismissed (cb.isChecked ());
	}

	final RecorderSettingsFragment fragment;
	private final CheckBox cb;
	private final CheckBoxPreference pref;
}
