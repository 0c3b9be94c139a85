package com.lorrovio.calltoolboxpro.activity;

class PlayerReadyRunnable implements Runnable {

	final RecDetailsActivity activity;

	PlayerReadyRunnable (RecDetailsActivity detailsActivity) {
		activity = detailsActivity;
	}

	@Override
	public void run () {
		// The controller is enabled before playback starts, then shown with no timeout.
		activity.mediaController.setEnabled (true);
		activity.mediaPlayer.start ();
		activity.mediaController.show (0);
	}
}
