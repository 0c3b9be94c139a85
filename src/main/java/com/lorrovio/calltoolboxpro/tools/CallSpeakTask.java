package com.lorrovio.calltoolboxpro.tools;

import android.speech.tts.TextToSpeech;

import java.util.HashMap;

/**
 * Speaks the announcer's text with the params built in onInit. QUEUE_FLUSH replaces any queued
 * speech.
 */
class CallSpeakTask extends ScheduledTask {

	final CallAnnouncer owner;
	private final HashMap params;

	CallSpeakTask(CallAnnouncer owner, HashMap params) {
		this.owner = owner;
		this.params = params;
	}

	@Override
	public void run() {
		owner.tts.speak(owner.text, TextToSpeech.QUEUE_FLUSH, params);
	}
}
