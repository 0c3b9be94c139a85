/*
 * Deselect-all menu handler. It calls the fragment's refreshAfterChange with false, where
 * SelectAllClickListener passes true, and consumes the click by returning true.
 */
package com.lorrovio.calltoolboxpro.activity;

class DeselectAllClickListener implements
		com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener {

	final RecordingsActionModeCallback callback;

	DeselectAllClickListener(RecordingsActionModeCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {
		this.callback.fragment.refreshAfterChange(false, 0, null);
		return true;
	}
}
