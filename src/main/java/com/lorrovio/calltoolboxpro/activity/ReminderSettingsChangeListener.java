/*
 * When any attached reminder setting changes and a reminder alarm is currently set, it schedules
 * ReminderAlarmTask after a delay of 2000. The change is accepted either way.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;

class ReminderSettingsChangeListener implements
		Preference.OnPreferenceChangeListener {
	final ReminderSettingsFragment fragment;

	ReminderSettingsChangeListener(ReminderSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceChange(Preference preference,
			Object newValue) {
		if (AlarmScheduler.isReminderAlarmSet()) {
			new ReminderAlarmTask(this).scheduleAfter(2000);
		}
		return true;
	}
}
