/*
 * Finishes the groups activity when its menu item is tapped, sets no result here, and reports the
 * click as handled.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;

class GroupFinishMenuListener implements MenuItem.OnMenuItemClickListener {

	final ContactGroupsActivity activity;

	GroupFinishMenuListener(ContactGroupsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		this.activity.finish();
		return true;
	}
}
