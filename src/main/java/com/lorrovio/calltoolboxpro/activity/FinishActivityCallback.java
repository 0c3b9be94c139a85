/*
 * Closes the recorder activity when the dialog calls cancelDialog on this handler.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class FinishActivityCallback extends DialogClickHandler {

	final RecorderActivity activity;

	FinishActivityCallback (RecorderActivity recorderActivity) {
		activity = recorderActivity;
	}

	@Override
	public void cancelDialog () {
		activity.finish ();
	}
}
