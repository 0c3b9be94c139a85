package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;

class AppEnabledPreferenceListener implements Preference.OnPreferenceChangeListener {
    final MainActivity activity;

    AppEnabledPreferenceListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        boolean result = true;
        Boolean booleanValue = (Boolean) value;
        // A null value rejects the change. Turning any feature on while the app is off also
        // re-enables the app and sets its power icon. Both on and off are reported; a feature that
        // cannot be switched on rejects the change.
        if (booleanValue == null) {
            result = false;
        } else {
            if (booleanValue.booleanValue() && !CTApp.isAppEnabled()) {
                CTApp.putBooleanAndCommit("app_enabled", true);
                this.activity.powerItem.setIcon(R.drawable.ic_action_power_on);
            }
            result = this.activity.onFeatureToggled(preference.getKey(), booleanValue.booleanValue());
        }
        return result;
    }
}
