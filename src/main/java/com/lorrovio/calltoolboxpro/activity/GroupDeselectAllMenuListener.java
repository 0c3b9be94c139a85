/*
 * Clears the group selection through setAllChecked(false) unless the activity reports a running
 * task. Menu items are disabled around the call, and the click is handled either way.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;

class GroupDeselectAllMenuListener  implements MenuItem.OnMenuItemClickListener {

	final ContactGroupsActivity activity;

	GroupDeselectAllMenuListener(ContactGroupsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		if(!this.activity.isTaskRunning()) {
			this.activity.setMenuItemsEnabled(false);
			this.activity.setAllChecked(false);
			this.activity.setMenuItemsEnabled(true);
		}
		return true;
	}
}
