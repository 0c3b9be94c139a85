package com.lorrovio.calltoolboxpro.tools;

/**
 * Speaks the announcement text after the tone delay. Queue mode 0 flushes any speech still
 * playing.
 */
class SmsSpeakTask extends ScheduledTask {
	final SmsAnnouncer announcer;

	SmsSpeakTask(SmsAnnouncer announcer) {
		this.announcer = announcer;
	}

	@Override
	public void run() {
		announcer.tts.speak(announcer.smsText, 0, announcer.ttsParams);
	}
}
