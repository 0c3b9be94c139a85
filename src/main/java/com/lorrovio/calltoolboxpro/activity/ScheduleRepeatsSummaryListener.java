/*
 * Refreshes the schedule editor's repeats summary from the new value using the activity's
 * labelMap, so the summary follows the stored repeat selection.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.utils.Utils;

class ScheduleRepeatsSummaryListener implements Preference.OnPreferenceChangeListener {
	/**
	 * Supplies labelMap and repeatsPref on every change.
	 */
	final ScheduleEditActivity activity;

	ScheduleRepeatsSummaryListener(ScheduleEditActivity scheduleEditActivity) {
		activity = scheduleEditActivity;
	}

	/**
	 * A null or empty value keeps the old summary. Otherwise the summary is rebuilt with
	 * buildHighlightedList from labelMap, the value and "_". The change is always accepted.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// newValue is cast to String, so this preference must supply string values.
		if (newValue != null && !newValue.toString().isEmpty())
			activity.repeatsPref.setSummary(Utils.buildHighlightedList(
					activity.labelMap, ((String) newValue), "_"));

		return true;
	}
}
