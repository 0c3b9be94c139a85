/*
 * Menu click handler in the blocker-logs action mode that clears every row selection by calling
 * the fragment's selectItems with false.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;

class DeselectAllLogsListener implements MenuItem.OnMenuItemClickListener {

	final BlockerLogsActionModeCallback actionMode;

	DeselectAllLogsListener(BlockerLogsActionModeCallback actionMode) {
		this.actionMode = actionMode;
	}

	@Override
	public boolean onMenuItemClick(MenuItem arg0) {
		// Clears every selection while the action mode stays open.
		actionMode.fragment.selectItems(false, 0, 0);
		return true;
	}

}
