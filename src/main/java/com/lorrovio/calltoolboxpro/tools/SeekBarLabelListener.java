/*
 * Shows the seek bar's progress as text in a label on every change, whether the change comes from
 * the user or from code; touch start and stop need no action.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.widget.SeekBar;
import android.widget.TextView;

class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
	private final TextView label;

	SeekBarLabelListener(TextView label) {
		this.label = label;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		label.setText(progress + "");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
