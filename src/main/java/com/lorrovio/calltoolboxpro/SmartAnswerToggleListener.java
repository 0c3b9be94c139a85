package com.lorrovio.calltoolboxpro;

import android.media.AudioManager;
import android.widget.CompoundButton;

import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class SmartAnswerToggleListener implements CompoundButton.OnCheckedChangeListener {
    final CallMonitor callService;

    SmartAnswerToggleListener(CallMonitor service) {
        callService = service;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ends up as the inverse of isChecked.
        boolean disabled = false;
        if (!isChecked) {
            callService.cancelReminder();
            ToastUtils.showToast(CTApp.getInstance(), R.string.smart_answer_disabled);
        } else {
            // Ringer mode 0 is AudioManager.RINGER_MODE_SILENT. Whether the phone is silent is
            // passed to postReminder.
            callService.postReminder(callService.audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
            ToastUtils.showToast(CTApp.getInstance(), R.string.smart_answer_enabled);
        }
        if (!isChecked) {
            disabled = true;
        }
        // smartAnswerOff is set only after the reminder is cancelled or postReminder has run.
        callService.smartAnswerOff = disabled;
    }
}
