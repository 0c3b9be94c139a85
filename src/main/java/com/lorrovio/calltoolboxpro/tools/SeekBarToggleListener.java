/*
 * Enables the seek bar only while its checkbox is checked, so the level cannot be changed while
 * the box is unchecked.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.widget.CompoundButton;
import android.widget.SeekBar;

class SeekBarToggleListener implements CompoundButton.OnCheckedChangeListener {

	private final SeekBar bar;

	SeekBarToggleListener(SeekBar bar) {
		this.bar = bar;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean toggled) {
		bar.setEnabled(toggled);
	}
}
