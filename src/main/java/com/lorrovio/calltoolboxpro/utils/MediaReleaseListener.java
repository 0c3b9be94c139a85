/*
 * Releases the MediaPlayer given at construction when playback completes, ignoring the player
 * passed to the callback.
 */
package com.lorrovio.calltoolboxpro.utils;

import android.media.MediaPlayer;

class MediaReleaseListener implements MediaPlayer.OnCompletionListener {
    private final MediaPlayer player;
    MediaReleaseListener(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        player.release();
    }
}
