/*
 * Enables the time picker and its button together with the checkbox, so both are greyed out while
 * the box is unchecked.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TimePicker;

class TimePickerToggleListener implements CompoundButton.OnCheckedChangeListener {

	private final TimePicker picker;
	private final Button button;

	TimePickerToggleListener(TimePicker picker, Button button) {
		this.picker = picker;
		this.button = button;
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean toggled) {
		picker.setEnabled(toggled);
		button.setEnabled(toggled);
	}
}
