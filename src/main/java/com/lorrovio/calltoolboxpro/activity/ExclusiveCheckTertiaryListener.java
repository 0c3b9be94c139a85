/*
 * Clears two other checkbox preferences of the schedule editor when this one is checked, so at
 * most one of the three stays on.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class ExclusiveCheckTertiaryListener implements Preference.OnPreferenceChangeListener {
	final ScheduleEditActivity activity;
	private final CheckBoxPreference first;
	private final CheckBoxPreference second;

	ExclusiveCheckTertiaryListener(ScheduleEditActivity scheduleEditActivity,
			CheckBoxPreference first, CheckBoxPreference second) {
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

		// Returning true lets the preference keep the new checked value.
		return true;
	}
}
