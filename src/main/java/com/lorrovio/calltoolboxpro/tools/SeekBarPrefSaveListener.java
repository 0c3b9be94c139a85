/*
 * Saves a seek-bar level chosen in a dialog and shows it in the preference summary.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.utils.Utils;

class SeekBarPrefSaveListener implements DialogInterface.OnClickListener {

	private final String key;
	private final CheckBox checkBox;
	private final SeekBar seekBar;
	private final Preference preference;

	SeekBarPrefSaveListener(String key, CheckBox checkBox, SeekBar seekBar, Preference preference) {
		this.key = key;
		this.checkBox = checkBox;
		this.seekBar = seekBar;
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Stores the progress when the box is checked and -1 otherwise, a value below zero that
		// marks no level.
		CTApp.putIntAndCommit(key, checkBox.isChecked() ? seekBar.getProgress() : -1);

		// Checked at 7, the summary gains the level label followed by 7; when unchecked, null is
		// passed.
		Utils.appendSummarySuffix(checkBox.isChecked() ? CTApp.getStringRes(R.string.level) + " " + seekBar.getProgress() : null, preference);
	}
}
