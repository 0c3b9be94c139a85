/*
 * Handles the delete item of the recordings selection menu. With nothing checked it shows a toast
 * asking for a selection. Otherwise it opens a confirmation dialog whose handler,
 * DeleteConfirmAction, deletes the checked records.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class DeleteClickListener implements
		com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener {

	final RecordingsActionModeCallback callback;

	DeleteClickListener(RecordingsActionModeCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
		// checkedIds is filled by RecordingCheckedChangeListener, so an empty map means no row is
		// ticked.
		if (this.callback.fragment.checkedIds.size() == 0)
			ToastUtils.show(String.format(CTApp.defaultLocale,
					CTApp.getStringRes(R.string.msg_pls_select_one),
					CTApp.getStringRes(R.string.rec).toLowerCase(
							CTApp.defaultLocale)));
		else
			Dialogs.showMessageWithListenersAndIcon(
					CTApp.getStringRes(R.string.confirm_del),
					String.format(
							CTApp.defaultLocale,
							CTApp.getStringRes(R.string.msg_del_selected_confirm),
							CTApp.getStringRes(R.string.rec).toLowerCase(
									CTApp.defaultLocale)),
					new DeleteConfirmAction(this), null, 1, -1);

		// Returning true marks the click as consumed in both branches.
		return true;
	}
}
