/*
 * Ends the SMS announcement once the message content has been spoken, which releases the engine
 * and restores the volume.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.speech.tts.TextToSpeech;

class ContentSpeakListener implements TextToSpeech.OnUtteranceCompletedListener {
	final ContentSpeakTask task;

	ContentSpeakListener(ContentSpeakTask task) {
		this.task = task;
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		task.announcer.finish();
	}
}
