/*
 * Closes the contact list activity when its menu item is tapped, sets no result here, and reports
 * the click as handled.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;

class ContactListFinishMenuListener implements MenuItem.OnMenuItemClickListener {
	
	final ContactListActivity activity;

	ContactListFinishMenuListener(ContactListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		this.activity.finish();
		return true;
	}
}
