package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.prefs.ListPref;

class AnnouncerSmsToggleListener implements Preference.OnPreferenceChangeListener {
    final AnnouncerSmsSettingsFragment fragment;
    private final Preference preference;
    private final ListPref listPref;

    AnnouncerSmsToggleListener(AnnouncerSmsSettingsFragment fragment, Preference preference, ListPref listPref) {
        this.fragment = fragment;
        this.preference = preference;
        this.listPref = listPref;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The list delivers newValue as a String, and a non-numeric value throws
        // NumberFormatException. Dependants are enabled for 0 and anything above 1: 0 on, 1 off, 3
        // on. Negative values disable them.
        int v = Integer.parseInt((String) newValue);
        boolean enabled = v == 0 || v > 1;
        this.preference.setEnabled(enabled);
        listPref.setEnabled(enabled);
        return true;
    }
}
