/*
 * Selects all groups through setAllChecked(true) unless the activity reports a running task. Menu
 * items are disabled around the call, and the click is handled either way.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;

/**
 * 全选
 */
class GroupSelectAllMenuListener implements MenuItem.OnMenuItemClickListener {

	final ContactGroupsActivity activity;

	GroupSelectAllMenuListener(ContactGroupsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		if(!this.activity.isTaskRunning()) {
			this.activity.setMenuItemsEnabled(false);
			this.activity.setAllChecked(true);
			this.activity.setMenuItemsEnabled(true);
		}
		return true;
	}
}
