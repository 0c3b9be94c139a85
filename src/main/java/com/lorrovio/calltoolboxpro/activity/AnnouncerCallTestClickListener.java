/*
 * Preference click handler that starts a sample call announcement, using the saved
 * announcer_call_text format with the tts_test string as the text.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.CallAnnouncer;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

class AnnouncerCallTestClickListener implements Preference.OnPreferenceClickListener {

	final AnnouncerCallSettingsFragment fragment;

	AnnouncerCallTestClickListener (AnnouncerCallSettingsFragment settingsFragment) {
		fragment = settingsFragment;
	}

	@Override
	public boolean onPreferenceClick (Preference preference) {
		// The format is read when the click happens, so the last saved value is used.
		String ttsFormat = CTApp.getPrefString ("announcer_call_text");
		// A blank saved format falls back to a bare "%s" placeholder, so the test still has a
		// format to fill with the sample text.
		if (StringUtils.isBlank (ttsFormat)) {
			ttsFormat = "%s";
		}
        // The new instance is never kept; constructing it is the whole test action.
        new CallAnnouncer(ttsFormat, CTApp.getStringRes(R.string.tts_test), false, false, false);
		// Returning true marks the click as handled, so the preference takes no default action.
		return true;
	}
}
