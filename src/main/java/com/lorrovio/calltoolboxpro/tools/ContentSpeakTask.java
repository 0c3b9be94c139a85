/*
 * Speaks the SMS content, first swapping the completion listener so its end calls finish instead
 * of re-entering SmsAnnouncer.onUtteranceCompleted.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.speech.tts.TextToSpeech;

class ContentSpeakTask extends ScheduledTask {
	final SmsAnnouncer announcer;

	ContentSpeakTask(SmsAnnouncer announcer) {
		this.announcer = announcer;
	}

	@Override
	public void run() {
		announcer.tts.setOnUtteranceCompletedListener(new ContentSpeakListener(this));

		announcer.tts.speak(announcer.content, TextToSpeech.QUEUE_FLUSH, announcer.ttsParams);
	}
}
