/*
 * Progress task that selects every blocker-log row through selectAllItems in doWork. hideProgress
 * then needs the fragment's actionModeCallback and adapter to be set.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.tools.ProgressTask;

class BlockerLogsSelectAllTask extends ProgressTask {

	final BlockerLogsFragment fragment;

	BlockerLogsSelectAllTask(BlockerLogsFragment fragment, ProgressDialog progress) {
		super(progress);
		this.fragment = fragment;
	}

	@Override
	public void doWork() {
		// This runs in the task's work step, apart from the UI refresh in hideProgress.
		fragment.selectAllItems();
	}

	@Override
	public void hideProgress() {
		// Title and list are updated from the reloaded data before the progress dialog closes.
		fragment.actionModeCallback.updateTitle();
		fragment.adapter.notifyDataSetChanged();
		super.hideProgress();
	}

}
