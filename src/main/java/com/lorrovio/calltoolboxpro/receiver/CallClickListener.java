/*
 * Handles the reminder popup's call button: it closes the dialog first, dials through Utils, then
 * resets the alarm window.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.view.View;

import com.lorrovio.calltoolboxpro.utils.Utils;
import com.lorrovio.calltoolboxpro.widget.TouchDismissDialog;

class CallClickListener implements View.OnClickListener{
	private final TouchDismissDialog dialog;

	CallClickListener(TouchDismissDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		Utils.dialPhone();
		Utils.resetAlarmWindow();
	}
}
