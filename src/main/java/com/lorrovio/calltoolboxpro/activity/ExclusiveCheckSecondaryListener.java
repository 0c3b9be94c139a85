/*
 * Makes a checkbox preference in the schedule editor clear two other given checkboxes whenever it
 * becomes checked. Unchecking it touches neither of them.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class ExclusiveCheckSecondaryListener implements Preference.OnPreferenceChangeListener {
	final ScheduleEditActivity activity;
	private final CheckBoxPreference first;
	private final CheckBoxPreference second;

	ExclusiveCheckSecondaryListener(
			ScheduleEditActivity scheduleEditActivity, CheckBoxPreference first,
			CheckBoxPreference second) {
		activity = scheduleEditActivity;
		this.first = first;
		this.second = second;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Boolean value = (Boolean) newValue;
		if (value.booleanValue()) {
			first.setChecked(false);
			second.setChecked(false);
		}

		// Returning true accepts the change, so the preference stores its new value.
		return true;
	}
}
