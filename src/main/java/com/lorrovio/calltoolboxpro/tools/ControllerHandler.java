/*
 * Message 1 hides the controller. Message 2 refreshes progress and reschedules itself while the
 * controller is shown, not dragged and playing.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.os.Handler;
import android.os.Message;

/**
 * Handler for media controller messages
 */
class ControllerHandler extends Handler {

  final CTMediaController controller;

  ControllerHandler(CTMediaController controller) {
    this.controller = controller;
  }

  @Override
  public void handleMessage(Message msg) {
    int pos;
    switch (msg.what) {
      // fade out
      case 1:
        controller.hide();
        break;
      // show progress
      case 2:
        // Refresh is skipped once the player is released.
        if (controller.mediaPlayer.isInPlaybackState()) {
          pos = controller.updateProgress();
          if (!controller.dragging && controller.showing && controller.mediaPlayer.isPlaying()) {
            msg = obtainMessage(2);
            // Aligns the next refresh to the next 1000 boundary of the position: pos 2300 waits
            // 1000 - 300 = 700.
            sendMessageDelayed(msg, 1000 - (pos % 1000));
            break;
          }
          // When playback has stopped, the pause/play control is refreshed instead.
          if (!controller.mediaPlayer.isPlaying()) {
            controller.updatePausePlay();
          }
        }
        break;
    }
  }
}
