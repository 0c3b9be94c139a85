/*
 * Preference click handler that opens the announcer volume dialog for the call announcer; the
 * preference and the fragment are bound at construction.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.media.AudioManager;
import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

class AnnouncerCallVolumeClickListener implements Preference.OnPreferenceClickListener {

	final AnnouncerCallSettingsFragment fragment;
	private final Preference preference;

	AnnouncerCallVolumeClickListener(AnnouncerCallSettingsFragment fragment, Preference pref) {
		this.fragment = fragment;
		this.preference = pref;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
        // Uses the preference given at construction, not the clicked one. The volume dialog is
        // tied to the alarm stream and to that preference's key.
        Dialogs.showVolumeDialog(this.preference,
                this.preference.getKey(),
                AudioManager.STREAM_ALARM,
                CTApp.getStringRes(R.string.volume_announcer_title),
                R.drawable.ic_main_announcement);
        // Returning true marks the click as handled, so the preference framework takes no default
        // action such as opening an intent.
        return true;
	}
}
