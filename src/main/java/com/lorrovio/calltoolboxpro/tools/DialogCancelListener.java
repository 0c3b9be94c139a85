/*
 * On cancel, stores the dialog in the handler before calling cancelDialog, so the handler can pass
 * that dialog on.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

	private final DialogClickHandler action;

	DialogCancelListener(DialogClickHandler action) {
		this.action = action;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		action.dialog = dialog;
		action.cancelDialog();
	}
}
