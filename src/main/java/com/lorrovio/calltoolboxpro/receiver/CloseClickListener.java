/*
 * Handles the reminder popup's close icon: it dismisses the dialog, then resets the alarm window,
 * the same reset a touch outside the dialog triggers.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.view.View;

import com.lorrovio.calltoolboxpro.utils.Utils;
import com.lorrovio.calltoolboxpro.widget.TouchDismissDialog;

class CloseClickListener implements View.OnClickListener {
	private final TouchDismissDialog dialog;

	CloseClickListener(TouchDismissDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		Utils.resetAlarmWindow();
	}
}
