/*
 * Moves the picker's time 15 minutes forward on each click.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.view.View;
import android.widget.TimePicker;

class TimePickerAddQuarterListener implements View.OnClickListener {
	private final TimePicker picker;

	TimePickerAddQuarterListener(TimePicker picker) {
		this.picker = picker;
	}

	@Override
	public void onClick(View view) {
		int minute = picker.getCurrentMinute();

		// Carries into the hour, so 10:50 becomes 11:05 and 23:50 becomes 0:05.
		if (minute + 15 >= 60) {
			picker.setCurrentHour((1 + picker.getCurrentHour()) % 24);
			// Subtracting 60 keeps the minute in range: 50 gives 15 + 50 - 60 = 5.
			picker.setCurrentMinute(15 + minute - 60);
		} else {
			picker.setCurrentMinute(15 + minute);
		}
	}
}
