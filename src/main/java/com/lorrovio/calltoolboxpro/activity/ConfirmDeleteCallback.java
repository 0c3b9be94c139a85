/*
 * Confirm handler for the blocker-log delete dialog. Its cancelDialog callback starts deletion of
 * the selected rows through the fragment, reached via the listener's action mode.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

	class ConfirmDeleteCallback extends DialogClickHandler {

		final DeleteSelectedLogsListener parent;

		ConfirmDeleteCallback(DeleteSelectedLogsListener parent) {
			this.parent = parent;
		}

		@Override
		public void cancelDialog() {
			// The dialog is closed before the selected rows are deleted.
			dismissDialog();
			parent.actionMode.fragment.deleteSelectedLogs();
		}

	}
