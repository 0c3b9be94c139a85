/*
 * Joins the completion, error and prepared listeners so that one object can register for all
 * three.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.media.MediaPlayer;

public interface MediaPlayerCallbacks extends MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

}
