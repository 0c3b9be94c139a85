/*
 * Speaks one call announcement through TextToSpeech on the alarm stream. The constructor starts
 * the engine. onInit sets the pitch and volume and fills %s in the text with the placeholder
 * value. It then either speaks at once or schedules a CallSpeakTask to speak near the end of the
 * ringtone. When the utterance completes, release shuts the engine down and restores any saved
 * volume.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.media.AudioManager;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.HashMap;

public class CallAnnouncer implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

	protected boolean delayed;
	protected Handler handler;
	protected String placeholderValue;
	protected String text;
	protected final int streamType = AudioManager.STREAM_ALARM;
	protected boolean useMaxVolume;
	protected boolean isSms;

	protected TextToSpeech tts;
	protected int savedVolume = -1;

	public CallAnnouncer(String text, String placeholderValue, boolean delayed, boolean useMaxVolume, boolean isSms) {
		this.text = text;
		this.placeholderValue = placeholderValue;
		this.delayed = delayed;
		this.useMaxVolume = useMaxVolume;
		this.isSms = isSms;

		tts = new TextToSpeech(CTApp.getInstance(), this);
	}

	/**
	 * Checks tts for null before stopping it, and restores the volume only if onInit changed it.
	 */
	public final void release() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}

		if (savedVolume >= 0) {
			CTApp.getAudioManager().setStreamVolume(streamType, savedVolume, 0);
		}
	}

	protected void postVolumeWarning() {
		handler.postDelayed(new VolumeWarningTask(this), 1000);
	}

	/**
	 * Acts only when the alarm stream is at zero. It posts a warning toast for one second later,
	 * records zero as the volume to restore, and sets the stream to its maximum; a nonzero volume
	 * is left as is.
	 */
	protected void raiseVolumeToMax() {
		int originalVolume = CTApp.getAudioManager().getStreamVolume(streamType);
		if (originalVolume <= 0) {
			postVolumeWarning();

			savedVolume = originalVolume;
			CTApp.getAudioManager().setStreamVolume(streamType, CTApp.getAudioManager().getStreamMaxVolume(streamType), 0);
		}
	}

	@Override
	public void onInit(int status) {
		if (status != TextToSpeech.SUCCESS) {
			Utils.showTtsFailedToast();
			release();
		} else {
			// The handler must exist before raiseVolumeToMax runs, since postVolumeWarning posts
			// to it.
			handler = new Handler();
			long startTime = Utils.currentTimeMillis();

			int pitch = CTApp.getPrefInt("announcer_pitch");
			if (pitch > 0)
				tts.setPitch(pitch * 0.01f);

			// A stored level of zero or more is applied; with useMaxVolume set or no stored level,
			// raiseVolumeToMax runs instead.
			if (!useMaxVolume) {
				int volume = -1;
				if (isSms)
					volume = CTApp.getInt("volume_ann_sms", -1);
				else
					volume = CTApp.getInt("volume_ann_call", -1);

				if (volume >= 0) {
					savedVolume = CTApp.getAudioManager().getStreamVolume(streamType);
					CTApp.getAudioManager().setStreamVolume(streamType, volume, 0);
				} else {
					raiseVolumeToMax();
				}
			} else {
				raiseVolumeToMax();
			}

			if (placeholderValue != null)
				text = text.replace("%s", placeholderValue);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, streamType + "");
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, streamType + "");

			ToastUtils.showToast(CTApp.getStringRes(R.string.announcing) + " " + "\"" + text + "\"");

			tts.setOnUtteranceCompletedListener(this);
			if (delayed) {
				int toneMillis = Utils.getRingtoneDuration(true);
				CallSpeakTask task = new CallSpeakTask(this, params);

				long elapsedTime = Utils.currentTimeMillis() - startTime;
				// Speech starts 200 ms before the ringtone ends, less the time already spent here:
				// a 3000 ms tone with 40 ms elapsed gives 2760 ms.
				int delayMillis = toneMillis - 200 - (int) elapsedTime;
				task.scheduleAfter(delayMillis);
			} else {
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
			}
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		release();
	}
}
