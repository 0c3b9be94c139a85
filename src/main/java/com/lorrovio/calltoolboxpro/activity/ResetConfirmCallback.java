/*
 * Confirm handler for resetting settings. It captures which features are on and several interval
 * values from CTApp preferences, then starts ResetDataTask with them and the settings activity's
 * progress dialog.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class ResetConfirmCallback extends DialogClickHandler {
    final SettingsActivity settingsActivity;

    ResetConfirmCallback(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void cancelDialog() {
        dismissDialog();
        // These values are read before the reset restores defaults, which would otherwise
        // overwrite them. ResetDataTask reapplies them once the reset has finished.
        boolean isAutoAnswerEnabled = CTApp.getBoolean("auto_answer") && CTApp.getBoolean("auto_answer_show_icon");
        boolean isReminderEnabled = CTApp.getBoolean("reminder") && (CTApp.getBoolean("reminder_call") || CTApp.getBoolean("reminder_sms"));
        boolean isRecorderEnabled = CTApp.getBoolean("recorder");
        boolean isSchedulerEnabled = CTApp.getBoolean("scheduler");
        int reminderInterval = CTApp.getPrefInt("reminder_interval");
        int importantCallNotifyRep = CTApp.getPrefInt("important_call_notify_rep");
        // The announcer SMS pause value is passed on as speakRepInterval.
        int speakRepInterval = CTApp.getPrefInt("announcer_sms_pause");
        new ResetDataTask(
                this,
                settingsActivity.progressDialog,
                isAutoAnswerEnabled,
                isReminderEnabled,
                isRecorderEnabled,
                isSchedulerEnabled,
                reminderInterval,
                importantCallNotifyRep,
                speakRepInterval).execute();
    }
}
