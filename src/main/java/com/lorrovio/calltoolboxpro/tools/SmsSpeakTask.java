package com.lorrovio.calltoolboxpro.tools;

import android.speech.tts.TextToSpeech;

/**
 * Speaks the announcement text after the tone delay. QUEUE_FLUSH drops any speech still
 * playing.
 */
class SmsSpeakTask extends ScheduledTask {
	final SmsAnnouncer announcer;

	SmsSpeakTask(SmsAnnouncer announcer) {
		this.announcer = announcer;
	}

	@Override
	public void run() {
		announcer.tts.speak(announcer.smsText, TextToSpeech.QUEUE_FLUSH, announcer.ttsParams);
	}
}
