/*
 * Menu handler on the schedules list that opens the schedule editor through the activity's
 * openEditor.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;

class ScheduleAddMenuListener implements MenuItem.OnMenuItemClickListener {
	/**
	 * The activity whose openEditor runs on every click.
	 */
	final SchedulesListActivity activity;

	ScheduleAddMenuListener(SchedulesListActivity schedulesListActivity) {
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
