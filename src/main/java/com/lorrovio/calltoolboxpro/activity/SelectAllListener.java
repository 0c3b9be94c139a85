package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;

class SelectAllListener implements MenuItem.OnMenuItemClickListener {

	final SelectionActionModeCallback actionMode;

	SelectAllListener(SelectionActionModeCallback actionMode) {
		this.actionMode = actionMode;
	}

	@Override
	public boolean onMenuItemClick(MenuItem arg0) {
		// Selects every row while the action mode stays open.
		actionMode.fragment.selectItems(true, 0, 0);
		return true;
	}

}
