/*
 * Stores a submitted note for one recording id from the recordings list, then confirms with a
 * toast and refilters the list with the current search text.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.InputCallback;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class NoteSaveCallback extends InputCallback {

	NoteSaveCallback (RecordingsFragment recordingsFragment, long recId) {
		fragment = recordingsFragment;
		id = recId;
	}

	final RecordingsFragment fragment;
	private final long id;

	@Override
	public void onSubmit (String input) {
        CallToolboxDatabase db = CallToolboxDatabase.getInstance(CTApp.getInstance());
		// The input goes to the database as given and the update's result is not checked, so the
		// toast and refilter run even if no row changed.
		db.updateRecordingNotes (id, input);
        ToastUtils.show(CTApp.getStringRes(R.string.msg_note_changed));
		fragment.adapter.getFilter ().filter (fragment.queryText);
	}
}
