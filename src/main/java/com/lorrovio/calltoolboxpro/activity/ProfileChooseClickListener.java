/*
 * Opens the profile chooser for a schedule. On the first click it loads profile names from the
 * database into pendingMap and builds choices from the map's values. It then shows those choices
 * with a ProfileChoiceCallback, which maps the picked index back to the map's key in the same
 * order.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

class ProfileChooseClickListener implements Preference.OnPreferenceClickListener {
	final ScheduleEditActivity activity;

	ProfileChooseClickListener(ScheduleEditActivity scheduleEditActivity) {
		activity = scheduleEditActivity;
	}

	public boolean onPreferenceClick(Preference preference) {
		if (activity.pendingMap == null) {
			activity.pendingMap = CallToolboxDatabase.getInstance(
					CTApp.getInstance()).getProfileNameMap();
			if (activity.pendingMap != null && !activity.pendingMap.isEmpty())
				activity.choices = activity.pendingMap.values().toArray(
						new String[activity.pendingMap.values().size()]);
		}

		ProfileChoiceCallback callback = new ProfileChoiceCallback(this);
		Dialogs.showItems(CTApp.getStringRes(R.string.schedule_profile_choose),
				activity.choices, callback);
		// Returning false reports the click as not handled, leaving the preference's default
		// handling in place.
		return false;
	}
}
