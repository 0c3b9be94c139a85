/*
 * Shows the fragment's mute warning for the held preference when the listened preference is being
 * turned off while the stored "recorder_control" value is also false.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;

@SuppressWarnings("deprecation")
class RecorderControlChangeListener implements Preference.OnPreferenceChangeListener {

	RecorderControlChangeListener (RecorderSettingsFragment settingsFragment, CheckBoxPreference autoPref) {
		fragment = settingsFragment;
		pref = autoPref;
	}

	final RecorderSettingsFragment fragment;
	private final CheckBoxPreference pref;

	@Override
	public boolean onPreferenceChange (Preference preference, Object newValue) {
		// Example: newValue false with "recorder_control" stored as false shows the warning, and
		// if either one is true nothing happens.
		final boolean checked = (Boolean) newValue;
        if (!checked && !CTApp.getBoolean("recorder_control")) {
			fragment.showMuteWarning (pref);
		}
		// true lets the change be saved in every case.
		return true;
	}
}
