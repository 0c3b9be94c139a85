/*
 * Opens the announcer volume dialog for the SMS announcer preference given at construction, with
 * the same title and icon as the call announcer's volume listener.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.media.AudioManager;
import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

class AnnouncerSmsVolumeClickListener implements Preference.OnPreferenceClickListener {
    final AnnouncerSmsSettingsFragment fragment;
    private final Preference preference;

    AnnouncerSmsVolumeClickListener(AnnouncerSmsSettingsFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Uses the preference given at construction and its key. The clicked argument shadows that
        // field and is ignored. The alarm stream is used here, the voice call stream in auto answer.
        Dialogs.showVolumeDialog(this.preference, this.preference.getKey(), AudioManager.STREAM_ALARM, CTApp.getStringRes(R.string.volume_announcer_title), R.drawable.ic_main_announcement);
        // Returning true marks the click as handled, so the preference takes no default action.
        return true;
    }
}
