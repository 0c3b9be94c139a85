/*
 * Starts a selection action mode for deleting recordings, passing true to
 * RecordingsActionModeCallback, or shows an error toast when the list is empty.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class DeleteAllMenuListener implements MenuItem.OnMenuItemClickListener {

	final RecordingsFragment fragment;

	DeleteAllMenuListener (RecordingsFragment recordingsFragment) {
		fragment = recordingsFragment;
	}

	@Override
	public boolean onMenuItemClick (MenuItem item) {
		if (fragment.cursor.getCount () > 0) {
			// The new callback is kept in fragment.actionCallback and the started mode in
			// fragment.actionMode, then the list is refreshed.
			fragment.actionMode = fragment.getSherlockActivity ().startActionMode (fragment.actionCallback = new RecordingsActionModeCallback (fragment, true));
			fragment.refreshAfterChange (false, 0L, null);
		} else {
            ToastUtils.show(R.string.err_del_empty_recs_list);
		}
		// Returns true in both cases, so the menu click counts as handled.
		return true;
	}
}
