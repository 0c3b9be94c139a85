/*
 * Runs a test vibration from a preference click, first applying the configured mode and then
 * vibrating; the click is reported as handled.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.tools.Vibration;

class VibratorTestClickListener implements Preference.OnPreferenceClickListener {
    final VibratorActivity vibratorActivity;

    VibratorTestClickListener(VibratorActivity vibratorActivity) {
        this.vibratorActivity = vibratorActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Vibration.applyConfiguredMode();
        Vibration.vibrate();
        return true;
    }
}
