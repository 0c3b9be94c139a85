/*
 * Opens the profiles screen from a settings preference, started for a result so the settings
 * activity can react when it returns.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;
import android.preference.Preference;

class ProfilesLinkClickListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;

    ProfilesLinkClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settingsActivity, ProfilesActivity.class);
        // Request code 1 is what onActivityResult receives back for this launch.
        settingsActivity.startActivityForResult(intent, 1);
        return false;
    }
}
