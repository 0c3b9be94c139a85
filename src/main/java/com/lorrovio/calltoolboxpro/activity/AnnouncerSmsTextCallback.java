/*
 * Stores a submitted announcer SMS text under the "announcer_sms_text" preference key, then shows
 * it in shortened form as the preference summary.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.prefs.EditPref;
import com.lorrovio.calltoolboxpro.tools.InputCallback;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

class AnnouncerSmsTextCallback extends InputCallback {
	final AnnouncerSmsSettingsFragment fragment;
	private final EditPref pref;

	AnnouncerSmsTextCallback(AnnouncerSmsSettingsFragment smsFragment,
			EditPref editPref) {
		fragment = smsFragment;
		pref = editPref;
	}

	@Override
	public void onSubmit(String text) {
		CTApp.putStringAndCommit("announcer_sms_text", text);
		// The summary runs the text through ellipsize with a limit of 30 and "..." as the marker,
		// while the stored preference keeps the full text.
		pref.updateSummary(StringUtils.ellipsize(text, "...", 30, true));
	}
}
