/*
 * Attached by AnnouncerSettingsFragment; unlike the call test listener, it passes the tts_test
 * string as the first argument and null as the second.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.CallAnnouncer;

/**
 * Plays a test announcement when the preference is clicked.
 */
class AnnouncerGeneralTestClickListener implements
		Preference.OnPreferenceClickListener {

	final AnnouncerSettingsFragment fragment;

	AnnouncerGeneralTestClickListener(AnnouncerSettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The new instance is not kept. The flags are passed as they stand.
		new CallAnnouncer(CTApp.getStringRes(R.string.tts_test), null, false,
				true, false);
		// Returning true marks the click as handled.
		return true;
	}
}
