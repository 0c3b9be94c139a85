/*
 * Enables or disables the SMS announcer's notification and pause preferences from the number
 * chosen in the times setting.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.prefs.ListPref;

class AnnouncerSmsTimesChangeListener implements Preference.OnPreferenceChangeListener {
    final AnnouncerSmsSettingsFragment fragment;
    private final Preference notifPref;
    private final ListPref pausePref;

    AnnouncerSmsTimesChangeListener(AnnouncerSmsSettingsFragment fragment, Preference notifPref, ListPref pausePref) {
        this.fragment = fragment;
        this.notifPref = notifPref;
        this.pausePref = pausePref;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The list delivers newValue as a String, and a non-numeric value throws
        // NumberFormatException. Dependants are enabled for 0 and anything above 1: 0 on, 1 off, 3
        // on. Negative values disable them.
        int v = Integer.parseInt((String) newValue);
        boolean enabled = v == 0 || v > 1;
        this.notifPref.setEnabled(enabled);
        pausePref.setEnabled(enabled);
        // Returning true accepts the change; the enabled states are set before the preference
        // stores the value.
        return true;
    }
}
