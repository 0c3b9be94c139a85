/*
 * Reacts to toggling the reminder-SMS preference. It schedules, with a delay of 2000, a task that
 * disables or refreshes the reminder. The fragment's fixed task ids stop a pending task of the
 * same kind from being scheduled again.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class ReminderSmsChangeListener implements
		Preference.OnPreferenceChangeListener {

	final ReminderSMSSettingsFragment fragment;

	ReminderSmsChangeListener(
			ReminderSMSSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		if (!(Boolean) value) {
			if (!ScheduledTask.isScheduled(this.fragment.disableTaskId)) {
				new ReminderSmsDisableTask(this).scheduleWithId(
						this.fragment.disableTaskId, 2000);
			}
		} else {
			if (!ScheduledTask.isScheduled(this.fragment.enableTaskId)) {
				new ReminderSmsEnableTask(this).scheduleWithId(
						this.fragment.enableTaskId, 2000);
			}
		}
		return true;
	}
}
