/*
 * Menu handler that enters multi-select action mode on the blocker logs fragment, or shows an
 * error toast when the fragment's cursor has no rows. When it starts the mode, it stores both the
 * mode and its BlockerLogsActionModeCallback in the fragment and then calls selectItems(false, 0,
 * 0).
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class StartActionModeListener implements MenuItem.OnMenuItemClickListener {

	final BlockerLogsFragment fragment;

	StartActionModeListener(BlockerLogsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemClick(MenuItem arg0) {
		if (fragment.cursor.getCount() <= 0) {
			ToastUtils.showToast(R.string.err_del_empty_items_list);
		} else {
			// The callback is assigned to fragment.actionModeCallback inside the call, so the
			// fragment holds it alongside the returned mode.
			fragment.actionMode = fragment.getSherlockActivity().startActionMode(
					fragment.actionModeCallback = new BlockerLogsActionModeCallback(fragment, true));
			fragment.selectItems(false, 0, 0);
		}
		return true;
	}

}
