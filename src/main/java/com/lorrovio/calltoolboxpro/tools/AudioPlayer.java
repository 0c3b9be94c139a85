package com.lorrovio.calltoolboxpro.tools;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Class to manage the playing of various audio files
 */
public class AudioPlayer implements PlayerControl {

  private MediaPlayer player = null;
  private String path = null;

  /**
   * Constructor that sets up for playback
   * @param path the file path to play
   * @param callbacks the listener for various player actions
   * @throws IOException if the file cannot be found
   */
  public AudioPlayer(String path, MediaPlayerCallbacks callbacks) throws IOException {
    this.path = path;
    player = new MediaPlayer();
    // setDataSource may throw IOException, which leaves the constructor before any listener is
    // attached.
    player.setDataSource(path);
    player.setOnPreparedListener(callbacks);
    player.setOnErrorListener(callbacks);
    player.setOnCompletionListener(callbacks);
    try {
      // With volume 99, log(100 - 99) = log(1) = 0, so log1 is 0 and both channels get 1.0.
      int volume = 99;
      float log1=(float)(Math.log(100-volume)/Math.log(100));
      player.setVolume(1-log1, 1-log1);
    } catch (Exception e) {
      // Don't care
    }
    // Preparation is asynchronous; the callbacks' prepared listener signals readiness. A start
    // before then is caught and ignored.
    player.prepareAsync();
  }

  @Override
  public boolean canPause() {
    return true;
  }

  @Override
  public boolean canSeekBackward() {
    return true;
  }

  @Override
  public boolean canSeekForward() {
    return true;
  }

  @Override
  public int getBufferPercentage() {
    return 0;
  }

  @Override
  public int getCurrentPosition() {
    return player.getCurrentPosition();
  }

  @Override
  public int getDuration() {
    return player.getDuration();
  }

  @Override
  public boolean isPlaying() {
    boolean result = false;
    // Any player exception is reported as not playing.
    try {
      result = player.isPlaying();
    } catch (Exception e) {
      // Don't care
    }
    return result;
  }

  @Override
  public void pause() {
    try {
      player.pause();
    } catch (Exception e) {
      // Don't care
    }
  }

  /**
   * Release resources used by the player
   */
  public void release() {
    if (player != null) {
      // A player that cannot stop (after an error or before it is prepared) is still released.
      try {
        player.stop();
      } catch (Exception e) {
        // Don't care
      }
      try {
        player.release();
        player = null;
      } catch (Exception e) {
        // Don't care
      }
    }
  }

  @Override
  public void seekTo(int pos) {
    try {
      player.seekTo(pos);
    } catch (Exception e) {
      // Don't care
    }
  }

  @Override
  public void start() {
    try {
      player.start();
    } catch (Exception e) {
      // Don't care
    }
  }

  @Override
  public boolean isInPlaybackState() {
    return player != null;
  }
}
