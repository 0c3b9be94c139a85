/*
 * Skips playback 5000 ms ahead on click, then refreshes the controller's progress and keeps it
 * shown for 3000 ms.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {

  final CTMediaController controller;

  ForwardClickListener(final CTMediaController controller) {
    this.controller = controller;
  }

  @Override
  public void onClick(final View view) {
    int pos = controller.mediaPlayer.getCurrentPosition();
    pos += 5000; // milliseconds
    // A jump past the end is dropped; for example, at 58000 of 60000 ms the target 63000 is
    // skipped.
    if (pos <= controller.mediaPlayer.getDuration()) controller.mediaPlayer.seekTo(pos);
    controller.updateProgress();
    controller.show(3000);
  }
}
