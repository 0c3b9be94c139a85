/*
 * Preference change handler in the schedule editor that sets the activity's ct preferences to the
 * opposite of the new boolean value.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

class ScheduleProfileToggleListener implements Preference.OnPreferenceChangeListener {
	final ScheduleEditActivity activity;

	ScheduleProfileToggleListener(ScheduleEditActivity scheduleEditActivity) {
		activity = scheduleEditActivity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Turning the toggle on disables the ct preferences, and turning it off enables them
		// again.
		if (((Boolean) newValue).booleanValue())
			activity.setCtPrefsEnabled(false);
		else
			activity.setCtPrefsEnabled(true);

		// Always accepts the change; newValue must be a Boolean or the cast fails.
		return true;
	}
}
