package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;

class SchedulesMenuClickListener implements MenuItem.OnMenuItemClickListener {
	final SchedulesListActivity activity;

	SchedulesMenuClickListener(SchedulesListActivity schedulesListActivity) {
		activity = schedulesListActivity;
	}

	/**
	 * Opens the schedule editor. Returning true marks the menu click as handled.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		activity.openEditor();
		return true;
	}
}
