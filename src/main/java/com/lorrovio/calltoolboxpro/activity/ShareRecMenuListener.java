/*
 * Shares the file at the details activity's filePath when its menu item is clicked, and returns
 * true so the click counts as handled.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.utils.Utils;

class ShareRecMenuListener implements MenuItem.OnMenuItemClickListener {

	final RecDetailsActivity activity;

	ShareRecMenuListener (RecDetailsActivity detailsActivity) {
		activity = detailsActivity;
	}

	@Override
	public boolean onMenuItemClick (MenuItem item) {
		Utils.shareFile (activity, activity.filePath);
		return true;
	}
}
