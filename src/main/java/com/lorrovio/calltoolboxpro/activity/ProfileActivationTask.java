/*
 * Confirmation handler for activating a profile: on confirm it dismisses the dialog, reads several
 * feature preferences, and starts a ProfileActivationWorker with them plus the profile's mode,
 * path and id, using the activity's progress dialog.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class ProfileActivationTask extends DialogClickHandler {
    final ProfilesActivity activity;
    private final int mode;
    private final String profilePath;
    private final long profileId;

    ProfileActivationTask(ProfilesActivity activity, int mode, String profilePath, long profileId) {
        this.activity = activity;
        this.mode = mode;
        this.profilePath = profilePath;
        this.profileId = profileId;
    }

    @Override
    public void cancelDialog() {
        dismissDialog();
        // These values are read before the worker imports the profile, so they hold the settings
        // in force before activation.
        boolean autoAnswerActive = CTApp.getBoolean("auto_answer") && CTApp.getBoolean("auto_answer_show_icon");
        // Reminder counts as active only when it is on and at least one of the call or SMS
        // reminders is on.
        boolean reminderActive = CTApp.getBoolean("reminder") && (CTApp.getBoolean("reminder_call") || CTApp.getBoolean("reminder_sms"));
        boolean recorderActive = CTApp.getBoolean("recorder");
        boolean schedulerActive = CTApp.getBoolean("scheduler");
        int reminderInterval = CTApp.getPrefInt("reminder_interval");
        int smsPause = CTApp.getPrefInt("announcer_sms_pause");
        int importantRepeat = CTApp.getPrefInt("important_call_notify_rep");
        new ProfileActivationWorker(this, this.activity.progressDialog, this.mode, this.profilePath, this.profileId,
                autoAnswerActive, reminderActive, recorderActive, schedulerActive, reminderInterval, importantRepeat, smsPause).execute(new Void[0]);
    }
}
