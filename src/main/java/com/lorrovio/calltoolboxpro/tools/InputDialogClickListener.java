/*
 * Handles the positive button of a text-input dialog. The typed text is cleaned as a file name. A
 * blank result shows the error toast and leaves the dialog open; otherwise the callback gets the
 * name and the dialog is dismissed.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lorrovio.calltoolboxpro.utils.StringUtils;

class InputDialogClickListener implements View.OnClickListener {
	final InputDialogShowListener parent;
	private final EditText input;
	private final String errorMessage;
	private final InputCallback callback;
	private final AlertDialog dialog;

	InputDialogClickListener(InputDialogShowListener parent, EditText input, String errorMessage, InputCallback callback, AlertDialog dialog) {
		this.parent = parent;
		this.input = input;
		this.errorMessage = errorMessage;
		this.callback = callback;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		String fileName = StringUtils.sanitizeFileName(input.getText().toString(), true);
		if (StringUtils.isBlank(fileName)) {
			ToastUtils.showToast(errorMessage);
		} else {
			callback.submit(fileName, dialog);
			// Dismissed here because this listener replaces the button's own dismiss behaviour.
			dialog.dismiss();
		}
	}
}
