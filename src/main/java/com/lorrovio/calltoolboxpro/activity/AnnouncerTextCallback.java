/*
 * Saves text submitted from an input dialog as the announcer call text and shows a shortened copy
 * as the matching preference's summary.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.prefs.EditPref;
import com.lorrovio.calltoolboxpro.tools.InputCallback;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

class AnnouncerTextCallback extends InputCallback {

	final AnnouncerCallSettingsFragment fragment;
	
	private final EditPref pref;

	AnnouncerTextCallback(AnnouncerCallSettingsFragment fragment, EditPref pref) {
		this.fragment = fragment;
		this.pref = pref;
	}

	@Override
	public void onSubmit(String val) {
		CTApp.putStringAndCommit("announcer_call_text", val);
		// Only the summary goes through StringUtils.ellipsize, with a limit of 30 and a "..."
		// marker, while the committed preference keeps the full submitted text.
		pref.updateSummary(StringUtils.ellipsize(val, "...", 30, true));
	}
}
