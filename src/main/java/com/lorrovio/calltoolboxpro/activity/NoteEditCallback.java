/*
 * Saves a note typed in the details screen's note dialog to the database and, on success, shows it
 * in the notes view with a toast.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.view.View;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.InputCallback;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

class NoteEditCallback extends InputCallback {

	final NoteMenuListener menuListener;

	NoteEditCallback (NoteMenuListener listener) {
		menuListener = listener;
	}

	@Override
	public void onSubmit (String input) {
		CallToolboxDatabase db = CallToolboxDatabase.getInstance (CTApp.getInstance());
		long recId = menuListener.activity.recId;
		// recNotes is set before the database write, so it holds the input even when the write
		// fails, and NoteMenuListener prefills the next dialog from it.
		menuListener.activity.recNotes = input;
        if (db.updateRecordingNotes (recId, input)) {
			menuListener.activity.notesView.setText (input);
			// The separator is shown only when StringUtils.isNotBlank accepts the note; otherwise
			// it is hidden with GONE.
			if (StringUtils.isNotBlank (input)) {
				menuListener.activity.notesSeparator.setVisibility (View.VISIBLE);
			} else {
				menuListener.activity.notesSeparator.setVisibility (View.GONE);
			}
            ToastUtils.show(CTApp.getStringRes(R.string.msg_note_changed));
			// Only a successful update sets the activity's deleted flag.
			menuListener.activity.deleted = true;
		}
	}
}
