/*
 * Handles the record toggle during a call: it starts or stops RecordService, stores the choice in
 * recorderAuto and confirms it with a toast.
 */
package com.lorrovio.calltoolboxpro;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class RecordToggleListener implements CompoundButton.OnCheckedChangeListener {
    final CallMonitor callService;
    private final ToggleButton button;

    RecordToggleListener(CallMonitor service, ToggleButton toggleButton) {
        callService = service;
        button = toggleButton;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking stops a running recording and hides the button.
        if (!isChecked) {
            // The button is hidden only when a recording was actually stopped.
            if (RecordService.isRecording) {
                RecordService.stopIfRunning();
                button.setVisibility(View.GONE);
            }
        } else if (!RecordService.isRecording && CallMonitor.recorderReady && callService.answered) {
            RecordService.start();
        }
        // recorderAuto follows the toggle even when no recording was started or stopped.
        callService.recorderAuto = isChecked;
        if (isChecked) {
            ToastUtils.showToast(CTApp.getInstance(), R.string.recording);
        } else {
            ToastUtils.showToast(CTApp.getInstance(), R.string.stop_record);
        }
    }
}
