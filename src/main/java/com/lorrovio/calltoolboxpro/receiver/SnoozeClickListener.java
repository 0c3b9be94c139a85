/*
 * Handles the snooze button: it only dismisses the dialog, and unlike the call, message and close
 * handlers it does not reset the alarm window.
 */
package com.lorrovio.calltoolboxpro.receiver;

import android.view.View;

import com.lorrovio.calltoolboxpro.widget.TouchDismissDialog;

class SnoozeClickListener implements View.OnClickListener {
	private final TouchDismissDialog dialog;

	SnoozeClickListener(TouchDismissDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
