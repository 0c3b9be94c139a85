/*
 * Locks or unlocks every checked recording behind a progress dialog, counting successes in
 * progressValue, which hideProgress then reports.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class LockRecordingsTask extends ProgressTask {
	LockRecordingsTask (RecordingsFragment recordingsFragment, ProgressDialog dialog, boolean doLocking) {
		super (dialog);
		fragment = recordingsFragment;
		locking = doLocking;
	}

	final RecordingsFragment fragment;
	private final boolean locking;

	@Override
	public void doWork () {
		// Each key of checkedIds is a recording id, and the same key looks up its name in
		// checkedNames. Each true result from renameRecording adds one, so with three checked and
		// two renamed the count grows by 2.
		for (int i = 0; i < fragment.checkedIds.size (); i++) {
			progressValue += fragment.renameRecording (fragment.checkedIds.keyAt (i),
                    (String) fragment.checkedNames.get(fragment.checkedIds.keyAt(i)), locking, false) ? 1 : 0;
		}
	}

	@Override
	public void hideProgress () {
		if (progressValue > 0) {
            ToastUtils.show(locking ? String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.msg_recs_locked), progressValue) : String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.msg_recs_unlocked), progressValue));
			fragment.adapter.getFilter ().filter (fragment.queryText);
		} else {
            // With no success the err_file_not_exists message is shown and the list is not
            // refiltered.
            ToastUtils.show(R.string.err_file_not_exists);
		}
		// The progress is hidden only after the toast and the refilter.
		super.hideProgress ();
	}
}
