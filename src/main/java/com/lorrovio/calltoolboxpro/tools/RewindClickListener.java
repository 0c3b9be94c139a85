/*
 * Steps playback back 5000 ms on click, then refreshes progress and shows the controller for 3000
 * ms.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.view.View;

class RewindClickListener implements View.OnClickListener {

  final CTMediaController controller;

  RewindClickListener(final CTMediaController controller) {
    this.controller = controller;
  }

  @Override
  public void onClick(final View view) {
    int pos = controller.mediaPlayer.getCurrentPosition();
    pos -= 5000; // milliseconds
    controller.mediaPlayer.seekTo(pos);
    controller.updateProgress();
    controller.show(3000);
  }
}
