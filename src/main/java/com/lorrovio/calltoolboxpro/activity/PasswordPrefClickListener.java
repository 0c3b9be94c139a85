/*
 * Opens the password dialog in change mode when the password preference is clicked, and reports
 * the click as handled.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class PasswordPrefClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    private final CheckBoxPreference passwordPref;

    PasswordPrefClickListener(SettingsActivity settingsActivity, CheckBoxPreference passwordPref) {
        this.settingsActivity = settingsActivity;
        this.passwordPref = passwordPref;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // true selects change mode, which requires the current password before a new one is saved.
        settingsActivity.showPasswordDialog(passwordPref, true);
        return true;
    }
}
