/*
 * Speaks the caller's name or number aloud while the phone rings, repeating it with a configured
 * pause and optionally muting the ring stream. The constructor only starts the text-to-speech
 * engine. onInit then reads the preferences, applies mute and volume, and speaks the first
 * utterance. Each completion callback decides whether to queue a pause and another repeat or to
 * release. release unmutes the ringer, waiting until ringing ends if needed.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.media.AudioManager;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

public class Announcer extends BaseAnnouncer
        implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

  /**
   * Set from the "announcer_call_mute" preference in onInit; release reads it to know whether the
   * ring stream must be unmuted again.
   */
  private boolean muteDuringCall = false;

  public Announcer(final String phoneNumber, final String name, final boolean isNumber) {
    this.phoneNumber = phoneNumber;
    this.name = name;
    this.isNumber = isNumber;

    // The engine reports readiness later through onInit on this object, so all settings are read
    // there rather than here.
    tts = new TextToSpeech(CTApp.getInstance(), this);
  }

  @Override
  public void release() {
    super.release();

    // Unmuting while the phone still rings would let the ringer sound, so MuteRestorer polls every
    // 2000 ms and unmutes once ringing stops.
    if (muteDuringCall) {
      if (PhoneControl.isRinging()) {
        final Handler handler = new Handler();
        handler.postDelayed(new MuteRestorer(this, handler), 2000L);
      } else {
        CTApp.getAudioManager().setStreamMute(AudioManager.STREAM_RING, false);
      }
    }
  }

  @Override
  public void onInit(int status) {
    // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
    if (status != TextToSpeech.SUCCESS) {
      Utils.showTtsFailedToast();
      release();
    } else {
      // A count of zero or less marks the announcer stopped: neither release condition then holds
      // while the phone rings, so the message repeats until it stops ("While the phone rings").
      repeatCount = CTApp.getPrefInt("announcer_call_times");
      if (repeatCount <= 0) {
        isStopped = true;
      }
      delayMillis = CTApp.getInt("announcer_call_pause", 1000);
      muteDuringCall = CTApp.getBoolean("announcer_call_mute");
      if (muteDuringCall) {
        CTApp.getAudioManager().setStreamMute(AudioManager.STREAM_RING, true);
      }
      applyVolume(false);

      String callMsg = CTApp.getPrefString("announcer_call_text");
      if (StringUtils.isBlank(callMsg)) {
        callMsg = "%s";
      }
      // Every "%s" in the template becomes the caller text, so "Call from %s" speaks "Call from "
      // followed by the name; a blank template speaks the name alone.
      name = callMsg.replace("%s", name);
      initParams();
      tts.setOnUtteranceCompletedListener(this);
      tts.speak(name, TextToSpeech.QUEUE_FLUSH, ttsParams);
    }
  }

  @Override
  public void onUtteranceCompleted(final String utteranceId) {
    // Each finished utterance uses up one repeat. With a count of 3, the first two completions
    // queue a pause and the text again. On the third the count reaches 0: with muting on and the
    // phone ringing only a pause is queued, otherwise the announcer releases. It also releases as
    // soon as ringing stops.
    repeatCount--;
    if (!isStopped && (repeatCount <= 0) && muteDuringCall && PhoneControl.isRinging()) {
      tts.playSilence(delayMillis, TextToSpeech.QUEUE_ADD, null);
    } else if (!isStopped && (repeatCount <= 0) || !PhoneControl.isRinging()) {
      release();
    } else {
      tts.playSilence(delayMillis, TextToSpeech.QUEUE_ADD, null);
      tts.speak(name, TextToSpeech.QUEUE_ADD, ttsParams);
    }
  }
}
