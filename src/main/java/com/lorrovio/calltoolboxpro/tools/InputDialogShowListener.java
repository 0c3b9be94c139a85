/*
 * Attaches the input check to the positive button once the dialog is shown, because getButton
 * returns the button only after that. With its own click listener, the button no longer closes the
 * dialog on every press.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

class InputDialogShowListener implements DialogInterface.OnShowListener {
	private final AlertDialog dialog;
	private final EditText input;
	private final String errorMessage;
	private final InputCallback callback;

	InputDialogShowListener(AlertDialog dialog, EditText input, String errorMessage, InputCallback callback) {
		this.dialog = dialog;
		this.input = input;
		this.errorMessage = errorMessage;
		this.callback = callback;
	}

	@Override
	public void onShow(DialogInterface d) {
		// BUTTON1 is the older name for BUTTON_POSITIVE.
		dialog.getButton(DialogInterface.BUTTON1).setOnClickListener(new InputDialogClickListener(this, input, errorMessage, callback, dialog));
	}
}
