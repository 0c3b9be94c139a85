/*
 * Share menu handler. With no checked recordings it shows the select-one toast. Otherwise it asks
 * the fragment to share the selection, and it consumes the click in both cases.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class SendClickListener implements
		com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener {

	final RecordingsActionModeCallback callback;

	SendClickListener(RecordingsActionModeCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
		if (this.callback.fragment.checkedIds.size() == 0) {
			ToastUtils.show(String.format(CTApp.defaultLocale,
					CTApp.getStringRes(R.string.msg_pls_select_one),
					CTApp.getStringRes(R.string.rec).toLowerCase(
							CTApp.defaultLocale)));
		} else {
			this.callback.fragment.shareSelected();
		}
		return true;
	}

}
