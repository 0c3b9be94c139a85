/*
 * Sets one note on every selected recording behind a progress dialog. doWork stores the number of
 * updated rows in progressValue, and hideProgress uses it to decide whether to refresh and report.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

class NotesUpdateTask extends ProgressTask {
	NotesUpdateTask (RecordingsFragment recordingsFragment, ProgressDialog dialog, String notes) {
		super (dialog);
		fragment = recordingsFragment;
		notesString = notes;
	}

	final RecordingsFragment fragment;
	private final String notesString;

	@Override
	public void doWork () {
		final ContentValues cv = new ContentValues ();
		// A blank note is written as null, so the notes column is cleared rather than left holding
		// whitespace.
		cv.put ("notes", StringUtils.isNotBlank (notesString) ? notesString : null);
		progressValue = CallToolboxDatabase.getInstance (CTApp.getInstance ()).updateRecordings (fragment.getSelectedIds (), cv);
	}

	@Override
	public void hideProgress () {
		// When no row changed, no toast is shown and the list is left as it is; the progress is
		// hidden in both cases.
		if (progressValue > 0) {
			fragment.adapter.getFilter ().filter (fragment.queryText);
            ToastUtils.show(String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.msg_rec_notes_changed), progressValue));
		}
		super.hideProgress ();
	}
}
