/*
 * Keeps a checkbox preference exclusive with two others in the schedule editor: checking it clears
 * both others, and unchecking it leaves them unchanged.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class ExclusiveCheckListener implements Preference.OnPreferenceChangeListener {
	final ScheduleEditActivity activity;
	private final CheckBoxPreference first;
	private final CheckBoxPreference second;

	ExclusiveCheckListener(ScheduleEditActivity scheduleEditActivity,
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

		// Returning true lets the new value of this checkbox itself be saved.
		return true;
	}
}
