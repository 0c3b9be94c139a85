/*
 * Select-all menu handler. It calls the fragment's refreshAfterChange with true, where
 * DeselectAllClickListener passes false, and consumes the click.
 */
package com.lorrovio.calltoolboxpro.activity;

class SelectAllClickListener implements
		com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener {

	final RecordingsActionModeCallback callback;

	SelectAllClickListener(RecordingsActionModeCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
		this.callback.fragment.refreshAfterChange(true, 0, null);
		return true;
	}
}
