/*
 * Each click asks the controller to toggle between pause and resume, then calls its show with
 * 3000.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.view.View;

/**
 * Click listener for play button
 */
class ControllerClickListener implements View.OnClickListener {

  final CTMediaController controller;

  ControllerClickListener(CTMediaController controller) {
    this.controller = controller;
  }

  @Override
  public void onClick(View v) {
    controller.doPauseResume();
    controller.show(3000);
  }
}
