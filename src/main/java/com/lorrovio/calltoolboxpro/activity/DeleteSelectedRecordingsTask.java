/*
 * Progress task that deletes the selected recordings. doWork removes their rows through
 * CallToolboxDatabase and then deletes each matching file under recordingsDir. hideProgress
 * reports the count and resets the fragment's selection and list, so the fragment's checked
 * collections and view objects are shared state between the two steps.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

class DeleteSelectedRecordingsTask extends ProgressTask {

	final RecordingsFragment fragment;

	DeleteSelectedRecordingsTask (RecordingsFragment recordingsFragment, ProgressDialog dialog) {
		super (dialog);
		fragment = recordingsFragment;
	}

	@Override
	public void doWork () {
		final CallToolboxDatabase db = CallToolboxDatabase.getInstance (CTApp.getInstance());
		// progressValue is the number of rows deleted; files are removed only if at least one row
		// went.
		progressValue = db.deleteRecordings (fragment.getSelectedIds ());
		if (progressValue > 0) {
			// The bound comes from checkedIds while names are read by position in checkedNames, so
			// both must hold the same entries in the same order.
			for (int i = 0; i < fragment.checkedIds.size (); i++) {
				// Each path is recordingsDir, a slash and the stored name. For example, dir /rec
				// and name a.amr give /rec/a.amr.
				Utils.deleteFile (fragment.recordingsDir + "/" + (String) fragment.checkedNames.get (fragment.checkedNames.keyAt (i)));
			}
		}
	}

	@Override
	public void hideProgress () {
		// Selection is cleared and the list refiltered only after a successful delete; the base
		// hideProgress always runs last.
		if (progressValue > 0) {
            ToastUtils.show(String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.msg_del_items), progressValue, CTApp.getStringRes(R.string.rec).toLowerCase(CTApp.defaultLocale)));
			fragment.checkedIds.clear ();
			fragment.checkedNames.clear ();
			fragment.actionCallback.updateTitle ();
			// Refiltering with the current queryText reloads the list so deleted rows disappear
			// while the search text is kept.
			fragment.adapter.getFilter ().filter (fragment.queryText);
		}
		super.hideProgress ();
	}
}
