/*
 * Enables or disables the items of the "cate_ct" category in the schedule editor when a checkbox
 * changes: checking disables them and unchecking enables them.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.lorrovio.calltoolboxpro.prefs.EditListPref;

class CategoryToggleListener implements Preference.OnPreferenceChangeListener {
	final ScheduleEditActivity activity;

	CategoryToggleListener(ScheduleEditActivity scheduleEditActivity) {
		activity = scheduleEditActivity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean value = ((Boolean) newValue).booleanValue();
		// Every item from index 1 on must be an EditListPref, or the cast in the loop throws
		// ClassCastException.
		PreferenceCategory categoryPref = (PreferenceCategory) activity
				.findPreference("cate_ct");

		// Every preference after the first one in the category follows the toggle
		for (int i = 1; i < categoryPref.getPreferenceCount(); i++)
			((EditListPref) categoryPref.getPreference(i)).setEnabled(!value);

		return true;
	}
}
