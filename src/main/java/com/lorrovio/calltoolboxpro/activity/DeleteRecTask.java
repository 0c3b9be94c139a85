/*
 * Deletes one recording's audio file and its database row once the dialog handler fires, then
 * refilters the list and confirms with a toast.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

class DeleteRecTask extends DialogClickHandler {

	DeleteRecTask(RecordingsFragment recordingsFragment, String recFileName, long recId) {
		fragment = recordingsFragment;
		fileName = recFileName;
		id = recId;
	}

	@Override
	public void cancelDialog() {
		// The dialog is dismissed first, so it closes even when fileName is null and nothing is
		// deleted.
		dismissDialog ();
		if (fileName != null) {
            // The file under recordingsDir is removed before the row, and the row is removed
            // whatever the file result. Only a true result from deleteRecording refilters the list
            // and shows the toast.
            Utils.deleteFile(fragment.recordingsDir + "/" + fileName);
            if (CallToolboxDatabase.getInstance(CTApp.getInstance()).deleteRecording (id)) {
				// Refilters with the current search text.
				fragment.adapter.getFilter ().filter (fragment.queryText);
                ToastUtils.show(String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.msg_item_deleted), CTApp.getStringRes(R.string.rec)));
			}
		}
	}

	final RecordingsFragment fragment;
	private final long id;
	private final String fileName;
}
