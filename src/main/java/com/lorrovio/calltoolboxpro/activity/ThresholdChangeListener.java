/*
 * Enables the given volume preference when the new threshold is below 2 and disables it otherwise,
 * always accepting the change.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

/**
 * 阀值发生变化的监听器
 *
 */
class ThresholdChangeListener implements Preference.OnPreferenceChangeListener {

    final ImportantCallSettingsFragment fragment;

    private final Preference preference;

    ThresholdChangeListener(ImportantCallSettingsFragment fragment, Preference volumePref) {
        this.fragment = fragment;
        this.preference = volumePref;
    }

    @Override
    public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
        // The value is parsed from its string form: "1" enables the preference, while "2" or "5"
        // disable it.
        int value = Integer.valueOf(newValue.toString());
        if (value < 2) {
            preference.setEnabled(true);
        } else {
            preference.setEnabled(false);
        }
        return true;
    }

}
