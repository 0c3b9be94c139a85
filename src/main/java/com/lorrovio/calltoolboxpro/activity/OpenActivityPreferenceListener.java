/*
 * Preference click handler whose target is the activity class given at construction, so one
 * listener type can open different screens; it starts that class with an explicit intent and
 * returns true to consume the click.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;
import android.preference.Preference;

class OpenActivityPreferenceListener implements Preference.OnPreferenceClickListener {
    final MainActivity activity;
    private final Class targetActivity;

    OpenActivityPreferenceListener(MainActivity mainActivity, Class targetClass) {
        this.activity = mainActivity;
        this.targetActivity = targetClass;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.activity, this.targetActivity);
        this.activity.startActivity(intent);
        return true;
    }
}
