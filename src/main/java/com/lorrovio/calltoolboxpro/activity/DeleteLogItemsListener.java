/*
 * Handles the delete menu item on the blocker log details screen. It checks that there are entries
 * and a selection, then asks for confirmation. Deletion runs in DeleteLogConfirmTask, and
 * MenuItemEnabler is passed as the other handler.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class DeleteLogItemsListener implements OnMenuItemClickListener{
	final BlockerLogDetailsActivity owner;

	DeleteLogItemsListener(BlockerLogDetailsActivity owner){
		this.owner = owner;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// A null or empty cursor means there is nothing to delete, so it stops before touching the
		// selection or the item.
		if(owner.cursor == null || owner.cursor.getCount() == 0){
			ToastUtils.showToast(R.string.err_del_empty_items_list);
			return true;
		}
		// Disabling the item blocks repeat taps while a dialog is pending; each exit path below,
		// or the dialog handlers, turns it back on.
		item.setEnabled(false);
		if(owner.selectedIds.size() == 0){
			// The message template gets the lowercased "item" string in the default locale as its
			// argument.
			ToastUtils.showToast(String
					.format(CTApp.defaultLocale, CTApp
							.getStringRes(R.string.msg_pls_select_one),
							CTApp.getStringRes(R.string.item).toLowerCase(
									CTApp.defaultLocale)));
			item.setEnabled(true);
			return true;
		}
		Dialogs.showAlertWithButtons(
				String.format(CTApp.defaultLocale, CTApp
						.getStringRes(R.string.msg_del_selected_confirm),
						CTApp.getStringRes(R.string.item).toLowerCase(
								CTApp.defaultLocale)),
				new DeleteLogConfirmTask(this, item),
				new MenuItemEnabler(this, item),
				1, -1);
		return true;
	}
	

}
