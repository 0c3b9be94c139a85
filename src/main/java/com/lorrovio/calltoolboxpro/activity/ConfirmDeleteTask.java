package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

	class ConfirmDeleteTask extends DialogClickHandler {

		final DeleteSelectedListener parent;

		ConfirmDeleteTask(DeleteSelectedListener parent) {
			this.parent = parent;
		}

		@Override
		public void cancelDialog() {
			// The dialog is closed before the selected rows are deleted.
			dismissDialog();
			parent.actionMode.fragment.deleteSelectedLogs();
		}

	}
