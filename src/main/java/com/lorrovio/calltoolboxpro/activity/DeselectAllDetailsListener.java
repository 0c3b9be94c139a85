/*
 * Menu handler that clears every row selection in the log details activity. The menu items stay
 * disabled while setAllSelected(false) runs and are enabled again afterwards. Returning true marks
 * the click as consumed.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;

class DeselectAllDetailsListener implements MenuItem.OnMenuItemClickListener {

	final BlockerLogDetailsActivity activity;

	DeselectAllDetailsListener(BlockerLogDetailsActivity parent) {
		this.activity = parent;
	}

	@Override
	public boolean onMenuItemClick(MenuItem arg0) {
		activity.setMenuItemsEnabled(false);
		activity.setAllSelected(false);
		activity.setMenuItemsEnabled(true);
		return true;
	}

}
