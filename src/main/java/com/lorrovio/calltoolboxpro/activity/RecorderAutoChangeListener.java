/*
 * Shows the fragment's mute warning for the held preference when the listened preference is being
 * turned off while the stored "recorder_auto" value is also false.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;

class RecorderAutoChangeListener implements Preference.OnPreferenceChangeListener {

	RecorderAutoChangeListener (RecorderSettingsFragment settingsFragment, CheckBoxPreference controlPref) {
		fragment = settingsFragment;
		pref = controlPref;
	}

	final RecorderSettingsFragment fragment;
	private final CheckBoxPreference pref;

	@Override
	public boolean onPreferenceChange (Preference preference, Object newValue) {
		final boolean checked = (Boolean) newValue;
        if (!checked && !CTApp.getBoolean("recorder_auto")) {
			fragment.showMuteWarning (pref);
		}
		// Returning true accepts the new value even when the warning is shown.
		return true;
	}
}
