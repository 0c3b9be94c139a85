/*
 * Holds the state shared by TextToSpeech announcers and the volume handling around them.
 * applyVolume sets the pitch and, when a level is stored for SMS or call announcements, saves the
 * current alarm-stream volume and applies that level. release stops the engine and restores the
 * saved volume. initParams builds the speech params that send output to the alarm stream.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.lorrovio.calltoolboxpro.CTApp;

import java.util.HashMap;

public class BaseAnnouncer {

	/**
	 * -1 means no volume was changed, so release leaves the stream alone.
	 */
	protected int savedVolume = -1;
	protected HashMap ttsParams;
	protected TextToSpeech tts;
	protected String name;
	protected String phoneNumber;
	protected final int streamType = AudioManager.STREAM_ALARM;
	protected int repeatCount = 0;
	protected boolean isStopped = false;
	protected boolean isNumber = false;

	protected int delayMillis;

	public BaseAnnouncer() {}

	public void release() {
		repeatCount = 0;

		tts.stop();
		tts.shutdown();

		if (savedVolume >= 0)
			CTApp.getAudioManager().setStreamVolume(streamType, savedVolume, 0);
	}

	protected void applyVolume(boolean isSms) {
		int pitch = CTApp.getPrefInt("announcer_pitch");
		// A stored pitch of 150 becomes 1.5f; zero or below keeps the engine's default.
		if (pitch > 0)
			tts.setPitch(pitch * 0.01f);

		int annVol = -1;
		if (isSms)
			annVol = CTApp.getInt("volume_ann_sms", -1);
		else
			annVol = CTApp.getInt("volume_ann_call", -1);

		if (annVol >= 0) {
			savedVolume = CTApp.getAudioManager().getStreamVolume(streamType);
			CTApp.getAudioManager().setStreamVolume(streamType, annVol, 0);
		}
	}

	protected void initParams() {
		ttsParams = new HashMap();
		ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, streamType + "");
		ttsParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, streamType + "");
	}
}
