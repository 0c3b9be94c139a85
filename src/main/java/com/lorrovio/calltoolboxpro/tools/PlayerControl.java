/*
 * Playback operations a media controller drives, with positions and durations in milliseconds as
 * the seek listeners use them.
 */
package com.lorrovio.calltoolboxpro.tools;

public interface PlayerControl {
  void start();

  void pause();

  int getDuration();

  int getCurrentPosition();

  void seekTo(int pos);

  boolean isPlaying();

  int getBufferPercentage();

  boolean canPause();

  boolean canSeekBackward();

  boolean canSeekForward();

  boolean isInPlaybackState();
}
