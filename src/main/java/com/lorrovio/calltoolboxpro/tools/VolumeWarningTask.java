/*
 * Shows the volume warning toast; CallAnnouncer posts it one second after raising a muted alarm
 * stream to its maximum.
 */
package com.lorrovio.calltoolboxpro.tools;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;

class VolumeWarningTask implements Runnable {
	final CallAnnouncer owner;

	VolumeWarningTask(CallAnnouncer owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		ToastUtils.showToast(CTApp.getStringRes(R.string.warn_notif_vol));
	}
}
