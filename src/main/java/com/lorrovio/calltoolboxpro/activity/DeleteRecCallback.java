/*
 * When the dialog calls cancelDialog, deletes the recording with the stored id through the
 * fragment. It passes a null name and true, whereas the list menu passes the name and false.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class DeleteRecCallback extends DialogClickHandler {

	DeleteRecCallback (RecordingsFragment recordingsFragment, long rid) {
		fragment = recordingsFragment;
		id = rid;
	}

	@Override
	public void cancelDialog () {
		fragment.deleteRecording (id, null, true);
	}

	final RecordingsFragment fragment;
	private final long id;
}
