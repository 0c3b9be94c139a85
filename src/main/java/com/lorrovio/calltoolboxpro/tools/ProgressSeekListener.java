/*
 * Seeks playback from the controller's progress bar. A drag holds the controls open, pauses the
 * message-2 updates, seeks on each user change and updates the time label. Release refreshes the
 * display and resumes the updates.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.widget.SeekBar;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

  final CTMediaController controller;

  ProgressSeekListener(final CTMediaController controller) {
    this.controller = controller;
  }

  @Override
  public void onStartTrackingTouch(final SeekBar bar) {
    // 3600000 ms is one hour, which keeps the controls up for the length of a drag.
    controller.show(3600000);

    controller.dragging = true;
    controller.handler.removeMessages(2);
  }

  @Override
  public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
    if (!fromUser) return;

    // The bar runs from 0 to 1000. Long arithmetic avoids int overflow; for example, 200000 ms ×
    // 500 / 1000 gives 100000.
    final long newPosition = (long) controller.mediaPlayer.getDuration() * progress / 1000L;
    controller.mediaPlayer.seekTo((int) newPosition);

    if (controller.currentTime != null) {
      controller.currentTime.setText(controller.stringForTime((int) newPosition));
    }
  }

  @Override
  public void onStopTrackingTouch(final SeekBar bar) {
    controller.dragging = false;
    controller.updateProgress();
    controller.updatePausePlay();
    controller.show(3000);

    // Restarts the message-2 updates that onStartTrackingTouch removed.
    controller.handler.sendEmptyMessage(2);
  }
}
