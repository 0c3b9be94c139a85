/*
 * Reacts to toggling the reminder-call preference. It schedules, with a delay of 2000, a task that
 * disables or refreshes the reminder. The fragment's fixed task ids keep a pending task of the
 * same kind from being scheduled twice. Returning true accepts the new value.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.tools.ScheduledTask;

class ReminderCallChangeListener implements
		Preference.OnPreferenceChangeListener {

	final ReminderCallSettingsFragment fragment;

	ReminderCallChangeListener(ReminderCallSettingsFragment rcsFragment) {
		this.fragment = rcsFragment;
	}

	@Override
	public boolean onPreferenceChange(Preference preference,
			Object newValue) {
		if (!(Boolean) newValue) {
			if (!ScheduledTask.isScheduled(this.fragment.disableTaskId)) {
				new ReminderCallDisableTask(this).scheduleWithId(
						this.fragment.disableTaskId, 2000);
			}
		} else {
			if (!ScheduledTask.isScheduled(this.fragment.enableTaskId)) {
				new ReminderCallEnableTask(this).scheduleWithId(
						this.fragment.enableTaskId, 2000);
			}
		}
		return true;
	}
}
