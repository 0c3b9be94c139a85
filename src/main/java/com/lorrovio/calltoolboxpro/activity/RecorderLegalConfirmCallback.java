/*
 * Once the dialog handler fires, closes the dialog and stores true under the "recorder_legal_warn"
 * key through CTApp.put.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class RecorderLegalConfirmCallback extends DialogClickHandler {

	final RecorderActivity activity;

	RecorderLegalConfirmCallback (RecorderActivity recorderActivity) {
		activity = recorderActivity;
	}

	@Override
	public void cancelDialog () {
		dismissDialog ();
        CTApp.put("recorder_legal_warn", true);
	}
}
