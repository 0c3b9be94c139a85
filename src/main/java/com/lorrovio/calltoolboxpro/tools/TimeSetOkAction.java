/*
 * Copies the picked hour, minute and checkbox state into the TimedDialogAction and runs it. The
 * action is skipped when the time is for today, the box is checked and the time is not later than
 * now.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.widget.CheckBox;
import android.widget.TimePicker;

import com.lorrovio.calltoolboxpro.R;

import java.util.Calendar;

class TimeSetOkAction extends DialogClickHandler {
	private final TimedDialogAction owner;
	private final TimePicker picker;
	private final CheckBox checkBox;
	private final boolean isToday;

	TimeSetOkAction(TimedDialogAction owner, TimePicker picker, CheckBox checkBox, boolean isToday) {
		this.owner = owner;
		this.picker = picker;
		this.checkBox = checkBox;
		this.isToday = isToday;
	}

	@Override
	public void cancelDialog() {
		owner.primary = picker.getCurrentHour();
		owner.secondary = picker.getCurrentMinute();
		owner.active = checkBox.isChecked();

		Calendar calendar = Calendar.getInstance();
		// Only a strictly later time passes. At 14:30, picking 14:31 runs the action; picking
		// 14:30 with the box checked shows the past-time error and runs nothing.
		if (isToday && (picker.getCurrentHour() > calendar.get(Calendar.HOUR_OF_DAY) || (picker.getCurrentHour() == calendar.get(Calendar.HOUR_OF_DAY)
				&& picker.getCurrentMinute() > calendar.get(Calendar.MINUTE)))) {
			owner.perform();
		} else if (isToday && checkBox.isChecked()) {
			ToastUtils.showToastRes(R.string.auto_answer_timeout_msg_err_past);
		} else {
			owner.perform();
		}
	}
}
