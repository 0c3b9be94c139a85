/*
 * Handler given to the delete confirmation dialog. Its cancelDialog closes the dialog first and
 * then has the recordings fragment delete the checked records.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class DeleteConfirmAction extends DialogClickHandler {
	final DeleteClickListener parent;

	DeleteConfirmAction(DeleteClickListener listener) {
		this.parent = listener;
	}

	@Override
	public void cancelDialog() {
		dismissDialog();
		this.parent.callback.fragment.deleteSelectedRecords();
	}
}
