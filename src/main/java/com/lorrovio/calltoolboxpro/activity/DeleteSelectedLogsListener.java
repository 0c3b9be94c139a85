/*
 * Delete action for the blocker-logs action mode. The size of the fragment's selectedIds decides
 * between a hint toast and a confirm dialog whose handler, ConfirmDeleteCallback, performs the
 * deletion.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class DeleteSelectedLogsListener implements MenuItem.OnMenuItemClickListener {

	final BlockerLogsActionModeCallback actionMode;

	DeleteSelectedLogsListener(BlockerLogsActionModeCallback actionMode) {
		this.actionMode = actionMode;
	}

	@Override
	public boolean onMenuItemClick(MenuItem arg0) {
		// An empty selection shows a hint toast and opens no dialog.
		if (actionMode.fragment.selectedIds.size() == 0) {
			String msg = String.format(CTApp.defaultLocale,
					CTApp.getStringRes(R.string.msg_pls_select_one),
					CTApp.getStringRes(R.string.item).toLowerCase(CTApp.defaultLocale));
			ToastUtils.showToast(msg);
		} else {
			// The confirm text uses the item label, lowercased in CTApp.defaultLocale, as its
			// format argument, the same way the hint does.
			String msg = String.format(CTApp.defaultLocale,
					CTApp.getStringRes(R.string.msg_del_selected_confirm), CTApp.getStringRes(R.string.item).toLowerCase(CTApp.defaultLocale));
			// Deletion runs only once the confirm handler fires.
			Dialogs.showMessageWithListenersAndIcon(
					CTApp.getStringRes(R.string.confirm_del), msg,
					new ConfirmDeleteCallback(this), null, 1, -1);
		}
		// The click is consumed on both paths.
		return true;
	}

}
