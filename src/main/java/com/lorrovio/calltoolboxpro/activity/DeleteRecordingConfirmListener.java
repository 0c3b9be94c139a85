/*
 * Confirm-dialog handler that closes the dialog and then asks the recordings activity, reached
 * through the delete menu listener, to delete the recording.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class DeleteRecordingConfirmListener extends DialogClickHandler {

	final RecDeleteMenuListener menuListener;

	DeleteRecordingConfirmListener (RecDeleteMenuListener listener) {
		menuListener = listener;
	}

	@Override
	public void cancelDialog () {
		dismissDialog ();
		menuListener.activity.deleteRecording ();
	}
}
