/*
 * Closes the SMS log activity when its menu item is clicked, returning true to mark the click as
 * handled.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;

class MenuFinishListener implements MenuItem.OnMenuItemClickListener {
	final SMSLogActivity activity;

	MenuFinishListener(SMSLogActivity smsLogActivity) {
		activity = smsLogActivity;
	}

	public boolean onMenuItemClick(MenuItem item) {
		activity.finish();
		return true;
	}
}
