package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

class RecDeleteMenuListener implements MenuItem.OnMenuItemClickListener {

	final RecDetailsActivity activity;

	RecDeleteMenuListener (RecDetailsActivity detailsActivity) {
		activity = detailsActivity;
	}

	@Override
	public boolean onMenuItemClick (MenuItem item) {
        // Only asks for confirmation here; deletion runs later from DeleteRecordingConfirmListener. The
        // item word is lowercased to sit mid-sentence.
        Dialogs.showMessageWithListenersAndIcon(CTApp.getStringRes(R.string.confirm_del), String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.msg_del_one_item_confirm), CTApp.getStringRes(R.string.rec).toLowerCase(CTApp.defaultLocale)), new DeleteRecordingConfirmListener(this), null, 1, -1);
		return true;
	}
}
