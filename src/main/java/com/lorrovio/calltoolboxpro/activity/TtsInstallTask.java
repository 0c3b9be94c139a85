/*
 * Dialog handler that launches the system text-to-speech data install screen; if starting it
 * throws, it logs the error, disables the announcer and shows a TTS error.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;

import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class TtsInstallTask extends DialogClickHandler {
    final MainActivity activity;

    TtsInstallTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void cancelDialog() {
        try {
            activity.startActivity(new Intent("android.speech.tts.engine.INSTALL_TTS_DATA"));
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
            activity.disableAnnouncer();
            activity.showTtsError();
        }
    }
}
