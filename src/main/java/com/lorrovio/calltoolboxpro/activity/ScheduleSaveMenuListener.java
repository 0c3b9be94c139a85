/*
 * Ties the schedule editor's save menu item to the activity: each click only calls trySave, which
 * owns any checking and the saving itself.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;

class ScheduleSaveMenuListener implements MenuItem.OnMenuItemClickListener {
	final ScheduleEditActivity activity;

	ScheduleSaveMenuListener(ScheduleEditActivity scheduleEditActivity) {
		activity = scheduleEditActivity;
	}

	/**
	 * Saving goes through trySave. The menu click is always reported as consumed.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		activity.trySave();
		return true;
	}
}
