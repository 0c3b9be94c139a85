/*
 * Handles the reminder popup's message button: it dismisses the dialog, opens the SMS composer for
 * the stored number, then resets the alarm window.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.view.View;

import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.utils.Utils;
import com.lorrovio.calltoolboxpro.widget.TouchDismissDialog;

class MessageClickListener implements View.OnClickListener {
	private final TouchDismissDialog dialog;
	/**
	 * Comes from the stored reminder number, which may be blank, and is passed on without a check.
	 */
	private final String number;

	MessageClickListener(TouchDismissDialog dialog, String number) {
		this.dialog = dialog;
		this.number = number;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		PhoneControl.openSmsComposer(number);
		Utils.resetAlarmWindow();
	}
}
