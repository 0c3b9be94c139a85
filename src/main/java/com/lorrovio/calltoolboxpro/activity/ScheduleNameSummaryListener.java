/*
 * Keeps the schedule name preference's summary in step with the value being entered, using the
 * edit activity's namePref.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

class ScheduleNameSummaryListener implements Preference.OnPreferenceChangeListener {
	final ScheduleEditActivity activity;

	ScheduleNameSummaryListener(ScheduleEditActivity scheduleEditActivity) {
		activity = scheduleEditActivity;
	}

	/**
	 * A null or empty name keeps the previous summary. Returning true still lets the value be
	 * stored.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Example: "Work" becomes the summary, while "" leaves the old summary shown.
		if (newValue != null && !newValue.toString().isEmpty())
			activity.namePref.setSummary(newValue.toString());

		return true;
	}
}
