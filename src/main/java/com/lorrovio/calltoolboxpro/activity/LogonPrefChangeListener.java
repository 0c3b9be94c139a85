/*
 * Reacts to the logon checkbox being turned on by storing the flag and, when no password is set
 * yet, opening the password dialog.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

class LogonPrefChangeListener implements Preference.OnPreferenceChangeListener {
    final SettingsActivity settingsActivity;
    private final CheckBoxPreference passwordPref;

    LogonPrefChangeListener(SettingsActivity settingsActivity, CheckBoxPreference passwordPref) {
        this.settingsActivity = settingsActivity;
        this.passwordPref = passwordPref;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Unchecking stores nothing here, but the change is still accepted.
        if ((Boolean) newValue) {
            CTApp.put("logon", Boolean.TRUE);
            if (StringUtils.isBlank(CTApp.getPrefString("password"))) {
                // Passing false requests first-time setup rather than the change mode used by the
                // password preference's click listener.
                settingsActivity.showPasswordDialog(passwordPref, false);
            }
        }
        return true;
    }
}
