/*
 * Unmutes the ring stream once the phone stops ringing, re-posting itself on the same handler
 * every 2000 ms while ringing continues.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.media.AudioManager;
import android.os.Handler;

import com.lorrovio.calltoolboxpro.CTApp;

class MuteRestorer implements Runnable {

  final Announcer announcer;
  private final Handler handler;

  MuteRestorer(final Announcer announcer, final Handler handler) {
    this.announcer = announcer;
    this.handler = handler;
  }

  @Override
  public void run() {
    if (PhoneControl.isRinging()) {
      handler.postDelayed(this, 2000L);
    } else {
      CTApp.getAudioManager().setStreamMute(AudioManager.STREAM_RING, false);
    }
  }
}
