/*
 * When the dialog is cancelled, passes the typed text, unchanged, to the callback along with the
 * dialog that DialogCancelListener stored.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.widget.EditText;

class TextInputOkAction extends DialogClickHandler {

	private final EditText input;
	private final InputCallback callback;

	TextInputOkAction(InputCallback callback, EditText input) {
		this.callback = callback;
		this.input = input;
	}

	@Override
	public void cancelDialog() {
		callback.submit(input.getText().toString(), dialog);
	}
}
