/*
 * Unlock menu handler. With no checked recordings it shows the select-one toast. Otherwise it
 * calls lockSelectedRecords with false and stores the returned flag in the callback's changed
 * field.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class UnlockClickListener implements
		com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener {

	final RecordingsActionModeCallback callback;

	UnlockClickListener(RecordingsActionModeCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
		if (this.callback.fragment.checkedIds.size() == 0)
			ToastUtils.show(String.format(CTApp.defaultLocale,
					CTApp.getStringRes(R.string.msg_pls_select_one),
					CTApp.getStringRes(R.string.rec).toLowerCase(
							CTApp.defaultLocale)));
		else
			this.callback.changed = this.callback.fragment
					.lockSelectedRecords(false);
		// The click is reported as consumed even when only the toast was shown.
		return true;
	}
}
