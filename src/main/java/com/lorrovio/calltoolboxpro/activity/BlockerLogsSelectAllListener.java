/*
 * Menu click handler for the blocker-logs action mode that marks every row as selected, using the
 * fragment held by the action-mode callback.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;

class BlockerLogsSelectAllListener implements MenuItem.OnMenuItemClickListener {

	final BlockerLogsActionModeCallback actionMode;

	BlockerLogsSelectAllListener(BlockerLogsActionModeCallback actionMode) {
		this.actionMode = actionMode;
	}

	@Override
	public boolean onMenuItemClick(MenuItem arg0) {
		// Selects every row while the action mode stays open.
		actionMode.fragment.selectItems(true, 0, 0);
		// Returning true marks the click as handled.
		return true;
	}

}
