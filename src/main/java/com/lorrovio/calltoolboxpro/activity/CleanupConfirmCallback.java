/*
 * When the dialog calls cancelDialog on this handler, starts a CleanupTask that shows the settings
 * fragment's progress dialog while old recordings are removed.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class CleanupConfirmCallback extends DialogClickHandler {

	final CleanupClickListener clickListener;

	CleanupConfirmCallback (CleanupClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void cancelDialog () {
		final CleanupTask task = new CleanupTask (this, clickListener.fragment.progressDialog);
		task.execute ();
	}
}
