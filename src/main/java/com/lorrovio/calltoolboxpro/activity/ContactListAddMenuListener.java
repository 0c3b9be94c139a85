/*
 * Handles the add menu item. With no contact selected it shows a toast asking for a selection.
 * Otherwise it shows a confirm dialog whose callback starts AddContactsTask when sectType is 4, or
 * starts AddSimpleContactTask directly.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.DeleteOptionsCallback;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class ContactListAddMenuListener  implements MenuItem.OnMenuItemClickListener {
	
	final ContactListActivity activity;

	ContactListAddMenuListener(ContactListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		// Menu items are disabled to block repeat taps. They are enabled again in the empty case
		// and before the confirm dialog. The direct task path leaves them disabled because that
		// task finishes the activity.
		activity.setMenuItemsEnabled(false);
		if (activity.contacts.size() == 0) {
			ToastUtils.showToast(String.format(CTApp.defaultLocale,
					CTApp.getStringRes(R.string.msg_pls_select_one),
					CTApp.getStringRes(R.string.contact)
							.toLowerCase(CTApp.defaultLocale)));
			activity.setMenuItemsEnabled(true);
		} else {
			final Intent intent = new Intent();
			if (activity.sectType == 4) {
				DeleteOptionsCallback cb = new AddConfirmCallback(this, intent);
				activity.setMenuItemsEnabled(true);
				Dialogs.showBlockerConfirm(CTApp.getStringRes(R.string.blocker_add_confirm_title), cb);
			} else {
				new AddSimpleContactTask(this, this.activity.progressDialog, intent).execute();
			}
		}
		return true;
	}
}
