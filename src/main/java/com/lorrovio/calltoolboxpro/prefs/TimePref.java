/*
 * Dialog preference holding a time as an "HH:mm" string. The dialog shows a 12-hour TimePicker
 * preset from the stored hour and minute. On a positive close the picked time, if the change
 * listener accepts it, updates the fields, is persisted as a string and becomes the summary. The
 * initial value comes from the persisted string or the default, while setValue only updates the
 * fields.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

public class TimePref extends DialogPreference {

	private int hour = 0;
	private int minute = 0;
	/**
	 * Stays null until a positive close or setValue. onSetInitialValue does not set it.
	 */
	private String timeValue;
	private TimePicker timePicker = null;

	public TimePref(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPositiveButtonText(CTApp.getStringRes(R.string.set));
		setNegativeButtonText(CTApp.getStringRes(R.string.canc));
	}

	public static int parseHour(String time) {
		String[] split = time.split(":");
		// "07:30" splits to ["07","30"], giving 7 here and 30 in parseMinute. Text without ":"
		// makes parseMinute throw.
		return Integer.parseInt(split[0]);
	}

	public static int parseMinute(String time) {
		String[] split = time.split(":");
		return Integer.parseInt(split[1]);
	}

	public String getTimeValue() {
		return timeValue;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// timePicker is built in onCreateDialogView, which the framework calls before this bind.
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}

	@Override
	protected View onCreateDialogView() {
		timePicker = new TimePicker(getContext());
		timePicker.setIs24HourView(false);
		return timePicker;
	}

	/*
	 * Override this method to save the time into the summary
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// When the user selects "OK", persist the new value
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			// The picker reports 24-hour values, so 7:05 PM is stored as "19:05", zero-padded.
			String time = String.format("%02d", timePicker.getCurrentHour()) + ":" + String.format("%02d", timePicker.getCurrentMinute());

			// A time the listener rejects leaves the hour, minute and summary as they were.
			if (callChangeListener(time)) {
				hour = timePicker.getCurrentHour();
				minute = timePicker.getCurrentMinute();
				timeValue = time;
				persistString(time);
				setSummary(time);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		String time;
		if (restoreValue) {
			if (defaultValue == null) {
				// With no default, a missing persisted value falls back to "00:00".
				time = getPersistedString("00:00");
			}
			else {
				time = getPersistedString(defaultValue.toString());
			}
		}
		else {
			// Without restoring, defaultValue must be non-null or toString throws.
			time = defaultValue.toString();
		}

		setSummary(time);
		hour = parseHour(time);
		minute = parseMinute(time);
	}

	public void setValue(String value) {
		// A blank value leaves hour and minute unchanged but still replaces timeValue.
		if (StringUtils.isNotBlank(value)) {
			hour = parseHour(value);
			minute = parseMinute(value);
		}
		timeValue = value;
	}

	@Override
	protected void showDialog(Bundle savedInstanceState) {
		super.showDialog(savedInstanceState);
		Utils.tintTitleDivider(getDialog());
	}
}
