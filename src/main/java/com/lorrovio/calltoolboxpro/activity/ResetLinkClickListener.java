/*
 * Preference click handler on the settings screen that delegates to the activity's resetSettings.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

class ResetLinkClickListener implements Preference.OnPreferenceClickListener {
    /**
     * Held so that each click reaches the same SettingsActivity.
     */
    final SettingsActivity settingsActivity;

    ResetLinkClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The reset is delegated to the activity. Returning false leaves the click unconsumed.
        settingsActivity.resetSettings();
        return false;
    }
}
