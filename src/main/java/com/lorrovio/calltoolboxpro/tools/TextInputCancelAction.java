/*
 * The text is read when the dialog is cancelled, not when the handler is built, so edits made up
 * to that moment are submitted along with the dialog.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.widget.EditText;

/**
 * Submits the raw text unchecked, even if empty. cancelDialog is also what DialogCancelListener
 * calls.
 */
class TextInputCancelAction extends DialogClickHandler {

	private final EditText input;
	private final InputCallback callback;

	TextInputCancelAction(InputCallback callback, EditText input) {
		this.callback = callback;
		this.input = input;
	}

	@Override
	public void cancelDialog() {
		callback.submit(input.getText().toString(), dialog);
	}
}
