/*
 * Drives the multi-select action mode of the recordings list. Creating the mode puts the fragment
 * into selection mode, may show a hint toast, clears the changed flag and builds seven menu items.
 * Each item gets its own listener, and those listeners reach the fragment's checked ids through
 * this object. updateTitle shows how many items are checked, and destroying the mode leaves
 * selection mode and redraws the list so the checkboxes are hidden again.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

final class RecordingsActionModeCallback implements
		com.actionbarsherlock.view.ActionMode.Callback {

	final RecordingsFragment fragment;
	/**
	 * Set from the return values of the lock, unlock and note actions, and reset to false whenever
	 * the mode is created.
	 */
	boolean changed;
	/**
	 * Decides whether creating the mode shows the select-items toast. The constructor overwrites
	 * the initial value.
	 */
	private boolean showHint = true;

	public RecordingsActionModeCallback(RecordingsFragment fragment,
			boolean showHint) {
		this.fragment = fragment;
		this.showHint = showHint;
	}

	public void updateTitle() {
		// Example: three checked ids give the title 3. With none checked the title is empty rather
		// than 0.
		if (this.fragment.checkedIds.size() > 0)
			this.fragment.actionMode.setTitle(new StringBuilder(String
					.valueOf(this.fragment.checkedIds.size())).toString());
		else
			this.fragment.actionMode.setTitle("");
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode,
			com.actionbarsherlock.view.MenuItem item) {
		// Item clicks are handled by the listeners set in onCreateActionMode, and this method
		// returns true without acting.
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode,
			com.actionbarsherlock.view.Menu menu) {
		this.fragment.selectionMode = true;

		if (this.showHint)
			ToastUtils.show(String.format(CTApp.defaultLocale,
					CTApp.getStringRes(R.string.msg_pls_select_items),
					CTApp.getStringRes(R.string.recs).toLowerCase(
							CTApp.defaultLocale)));

		this.changed = false;
		com.actionbarsherlock.view.MenuItem menuItem = menu
				.add(CTApp.getStringRes(R.string.del));

		menuItem.setIcon(R.drawable.ic_action_delete);
		// Delete and select-all are always shown in the bar, while the remaining items appear only
		// if there is room.
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItem.setOnMenuItemClickListener(new DeleteClickListener(this));

		menuItem = menu.add(CTApp.getStringRes(R.string.select_all));
		menuItem.setIcon(R.drawable.abs__ic_cab_done_holo_dark);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItem.setOnMenuItemClickListener(new SelectAllClickListener(this));

		menuItem = menu.add(CTApp.getStringRes(R.string.deselect_all));
		menuItem.setIcon(R.drawable.abs__ic_clear_normal);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menuItem.setOnMenuItemClickListener(new DeselectAllClickListener(this));

		menuItem = menu.add(CTApp.getStringRes(R.string.note));
		menuItem.setIcon(R.drawable.ic_action_note);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menuItem.setOnMenuItemClickListener(new NoteClickListener(this));

		menuItem = menu.add(CTApp.getStringRes(R.string.send));
		menuItem.setIcon(R.drawable.ic_action_share);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menuItem.setOnMenuItemClickListener(new SendClickListener(this));

		menuItem = menu.add(CTApp.getStringRes(R.string.lock));
		menuItem.setIcon(R.drawable.ic_action_lock);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menuItem.setOnMenuItemClickListener(new LockClickListener(this));

		menuItem = menu.add(CTApp.getStringRes(R.string.unlock));
		menuItem.setIcon(R.drawable.ic_action_unlock);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menuItem.setOnMenuItemClickListener(new UnlockClickListener(this));
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		this.fragment.selectionMode = false;

		// Rebinding every row makes bindView hide the checkboxes, now that selectionMode is false.
		this.fragment.adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode,
			com.actionbarsherlock.view.Menu menu) {
		return true;
	}
}
