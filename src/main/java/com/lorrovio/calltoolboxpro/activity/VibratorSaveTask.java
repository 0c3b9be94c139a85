/*
 * On cancel, closes the dialog and saves whether the mute warning should stay hidden, taken from
 * the checkbox's state at that moment.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.widget.CheckBox;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class VibratorSaveTask extends DialogClickHandler {
    private final CheckBox checkBox;
    final VibratorActivity vibratorActivity;

    VibratorSaveTask(VibratorActivity vibratorActivity, CheckBox checkBox) {
        this.vibratorActivity = vibratorActivity;
        this.checkBox = checkBox;
    }

    @Override
    public void cancelDialog() {
        dismissDialog();
        vibratorActivity.setMuteWarningHidden(checkBox.isChecked());
    }
}
