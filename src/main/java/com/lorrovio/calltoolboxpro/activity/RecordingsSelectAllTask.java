/*
 * Progress task that selects every recording through the fragment's selectAll and then refreshes
 * the action-mode title and the list.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.tools.ProgressTask;

class RecordingsSelectAllTask extends ProgressTask {

	final RecordingsFragment fragment;

	RecordingsSelectAllTask (RecordingsFragment recordingsFragment, ProgressDialog dialog) {
		super (dialog);
		fragment = recordingsFragment;
	}

	@Override
	public void doWork () {
		// Selection runs in the work step; the title and adapter refresh in hideProgress, before
		// the base class hides the dialog.
		fragment.selectAll ();
	}

	@Override
	public void hideProgress () {
		// fragment.actionCallback must be non-null by the time this runs.
		fragment.actionCallback.updateTitle ();
		fragment.adapter.notifyDataSetChanged ();
		super.hideProgress ();
	}
}
