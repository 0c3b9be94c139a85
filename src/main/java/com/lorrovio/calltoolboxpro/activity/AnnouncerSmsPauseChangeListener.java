/*
 * Reacts to a change of the SMS announcer pause setting by scheduling AnnouncerSmsAlarmTask two
 * seconds later, but only while a speak-SMS alarm is set.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;

class AnnouncerSmsPauseChangeListener implements Preference.OnPreferenceChangeListener {
    final AnnouncerSmsSettingsFragment fragment;

    AnnouncerSmsPauseChangeListener(AnnouncerSmsSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Acts only when an alarm already exists. The 2000 ms delay lets the preference save the
        // new value before the task reads it.
        if (AlarmScheduler.isSpeakSmsAlarmSet()) {
            new AnnouncerSmsAlarmTask(this).scheduleAfter(2000);
        }
        // Returning true accepts the change, so the new value is stored.
        return true;
    }
}
