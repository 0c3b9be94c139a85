/*
 * Background progress task that applies a profile and records it as active. doWork either restores
 * default settings for mode 1 or imports preferences from the profile file, storing 1 or 0 in
 * progressValue as the success flag. On success it updates profile statuses in the database,
 * activates this id, saves it as curr_profile_id and refreshes the services. hideProgress then
 * reads progressValue to choose the UI outcome.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

class ProfileActivationWorker extends ProgressTask {
    final ProfileActivationTask owner;
    private final int mode;
    private final String profilePath;
    private final long profileId;
    private final boolean autoAnswer;
    private final boolean reminder;
    private final boolean recorder;
    private final boolean scheduler;
    private final int reminderInterval;
    private final int importantCallRepeat;
    private final int smsPause;

    ProfileActivationWorker(ProfileActivationTask owner, ProgressDialog progressDialog, int mode, String profilePath, long profileId, boolean autoAnswer, boolean reminder, boolean recorder, boolean scheduler, int reminderInterval, int importantCallRepeat, int smsPause) {
        super(progressDialog);
        this.owner = owner;
        this.mode = mode;
        this.profilePath = profilePath;
        this.profileId = profileId;
        this.autoAnswer = autoAnswer;
        this.reminder = reminder;
        this.recorder = recorder;
        this.scheduler = scheduler;
        this.reminderInterval = reminderInterval;
        this.importantCallRepeat = importantCallRepeat;
        this.smsPause = smsPause;
    }

    @Override
    public void doWork() {
        // Mode 1 restores defaults instead of reading a file, so profilePath is not used and
        // success is taken as given.
        if (this.mode == 1) {
            Utils.restoreDefaultSettings();
            this.progressValue = 1;
            Utils.updateBlockerService(true);
        } else {
            this.progressValue = Utils.importPreferences(this.profilePath) ? 1 : 0;
        }
        // progressValue is zero only when the import failed; then no database or preference change
        // is made.
        if (this.progressValue > 0) {
            CallToolboxDatabase.getInstance(CTApp.getInstance()).updateProfileStatusExcept(0, -1L);
            CallToolboxDatabase.getInstance(CTApp.getInstance()).activateProfile(this.profileId);
            CTApp.putLongAndCommit("curr_profile_id", this.profileId);
            // The blocker service follows the app_enabled state after the import, while the mode 1
            // path above first set it with true.
            Utils.updateBlockerService(CTApp.isAppEnabled());
            // Gets the feature states captured by ProfileActivationTask before the import, not
            // values read again afterwards.
            Utils.applyServiceStateDetailed(this.autoAnswer, this.reminder, this.recorder, this.scheduler, this.reminderInterval, this.importantCallRepeat, this.smsPause);
        }
    }

    @Override
    public void hideProgress() {
        // On success the list is refiltered and RESULT_OK is set for the caller; failure only
        // shows a toast.
        super.hideProgress();
        if (this.progressValue > 0) {
            this.owner.activity.adapter.getFilter().filter(null);
            ToastUtils.showToast(CTApp.getStringRes(R.string.msg_profile_activated));
            this.owner.activity.setResult(Activity.RESULT_OK);
            return;
        }
        ToastUtils.showToast(CTApp.getStringRes(R.string.msg_profile_activate_failed));
    }
}
