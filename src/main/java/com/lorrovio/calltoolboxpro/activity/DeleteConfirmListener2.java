package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class DeleteConfirmListener2 extends DialogClickHandler {

	final RecDeleteMenuListener menuListener;

	DeleteConfirmListener2 (RecDeleteMenuListener listener) {
		menuListener = listener;
	}

	@Override
	public void cancelDialog () {
		dismissDialog ();
		menuListener.activity.deleteRecording ();
	}
}
