package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

	class ConfirmDeleteCallback extends DialogClickHandler {

		final DeleteSelectedListener parent;

		ConfirmDeleteCallback(DeleteSelectedListener parent) {
			this.parent = parent;
		}

		@Override
		public void cancelDialog() {
			// The dialog is closed before the selected rows are deleted.
			dismissDialog();
			parent.actionMode.fragment.deleteSelectedLogs();
		}

	}
