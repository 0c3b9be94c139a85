/*
 * Action mode callback for BlockerLogsFragment's multi-select. It turns selectionMode on and adds
 * delete, deselect-all and select-all items, each wired to a listener that receives this callback.
 * On exit it either reloads the logs or only redraws the list. updateTitle reads the fragment's
 * selectedIds map of Integer values and writes to fragment.actionMode, so that mode must already
 * exist.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

	/**
	 * Action mode for multi-selecting log rows, with delete, deselect-all and select-all items.
	 */
	final class BlockerLogsActionModeCallback implements ActionMode.Callback {

		final BlockerLogsFragment fragment;

		/**
		 * Set after a deletion so that ending the mode reloads the logs instead of just redrawing.
		 */
		public boolean dirty;

		/**
		 * Decides whether onCreateActionMode shows the select-items toast; the constructor always
		 * sets it.
		 */
		private boolean showHint = true;

		public BlockerLogsActionModeCallback(BlockerLogsFragment fragment, boolean hint) {
			this.fragment = fragment;
			this.showHint = hint;
		}

		public void updateTitle() {
			// The title is the sum of the selection values, not the number of keys: values 2 and 3
			// show "5". A zero sum shows an empty title.
			int sum = 0;
			// size() compacts the map on each pass, so valueAt(i) reads only live entries.
			for (int i = 0; i < fragment.selectedIds.size(); i++) {
				sum += (Integer) fragment.selectedIds.valueAt(i);
			}
			if (sum > 0) {
				fragment.actionMode.setTitle(sum + "");
			} else {
				fragment.actionMode.setTitle("");
			}
		}

		@Override
		public boolean onActionItemClicked(final ActionMode arg0, MenuItem arg1) {
			// Returns true without acting, because each item has its own click listener set in
			// onCreateActionMode.
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// selectionMode stays true until the mode is destroyed.
			fragment.selectionMode = true;
			if (showHint) {
				// Fills the select-items message with the lowercased items word, using the app's
				// default locale.
				String msg = String.format(
						CTApp.defaultLocale,
						CTApp.getStringRes(R.string.msg_pls_select_items),
						CTApp.getStringRes(R.string.items).toLowerCase(CTApp.defaultLocale));
				ToastUtils.showToast(msg);
			}
			// Each new mode starts clean; only a deletion sets this.
			dirty = false;
			MenuItem item = menu.add(CTApp.getStringRes(R.string.del));
			item.setIcon(R.drawable.ic_action_delete);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// Each listener receives this callback, which gives it the fragment and the dirty
			// flag.
			item.setOnMenuItemClickListener(new DeleteSelectedLogsListener(this));

			item = menu.add(CTApp.getStringRes(R.string.deselect_all));
			item.setIcon(R.drawable.abs__ic_clear_normal);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			item.setOnMenuItemClickListener(new DeselectAllLogsListener(this));

			item = menu.add(CTApp.getStringRes(R.string.select_all));
			item.setIcon(R.drawable.abs__ic_cab_done_holo_dark);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setOnMenuItemClickListener(new BlockerLogsSelectAllListener(this));
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode arg0) {
			fragment.selectionMode = false;
			if (dirty) {
				fragment.applyFilter();
			} else {
				// Without a deletion the data is unchanged, so the adapter only redraws now that
				// selectionMode is false.
				fragment.adapter.notifyDataSetChanged();
			}
		}

		@Override
		public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
			// Returns true; the menu is built once in onCreateActionMode and not changed here.
			return true;
		}

	}
