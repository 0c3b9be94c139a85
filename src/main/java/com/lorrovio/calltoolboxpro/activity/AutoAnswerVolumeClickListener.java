package com.lorrovio.calltoolboxpro.activity;

import android.media.AudioManager;
import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

class AutoAnswerVolumeClickListener implements Preference.OnPreferenceClickListener {
    final AutoAnswerSettingsFragment fragment;
    private final Preference preference;

    AutoAnswerVolumeClickListener(AutoAnswerSettingsFragment fragment, Preference preference) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Uses the preference given at construction and its key, not the shadowing clicked
        // argument. The voice call stream is used here, the alarm stream in the announcer variant.
        Dialogs.showVolumeDialog(this.preference, this.preference.getKey(), AudioManager.STREAM_VOICE_CALL, CTApp.getStringRes(R.string.volume_headset_title), R.drawable.ic_main_auto_answer);
        return true;
    }
}
