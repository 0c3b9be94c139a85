/*
 * Enables or disables the pause preference each time the announcer mode preference changes,
 * reading the new value as an integer string, and always accepts the change.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

/**
 * 报号模式发生变化的监听器
 *
 */
class AnnouncerModeChangeListener implements Preference.OnPreferenceChangeListener {

    final AnnouncerCallSettingsFragment fragment;

    private final Preference pausePref;

    AnnouncerModeChangeListener(AnnouncerCallSettingsFragment fragment, Preference pausePref) {
        this.fragment = fragment;
        this.pausePref = pausePref;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        int value = Integer.parseInt((String) newValue);
        // Only mode 1 disables the pause preference: "1" gives false, while "0" or "3" give true.
        boolean enabled = value == 0 || value > 1;
        pausePref.setEnabled(enabled);
        return true;
    }

}
