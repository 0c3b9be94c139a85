package com.lorrovio.calltoolboxpro;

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
        // Unchecking stops a running recording and hides the button (8 is View.GONE).
        if (!isChecked) {
            if (RecordService.isRecording) {
                RecordService.stopIfRunning();
                button.setVisibility(8);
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
