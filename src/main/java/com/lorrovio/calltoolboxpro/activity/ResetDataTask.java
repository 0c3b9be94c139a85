/*
 * Restores default settings under a progress dialog while keeping the current default profile
 * active. It then reapplies the service states that were captured before the reset. The
 * constructor receives those feature flags and intervals from the confirming callback, and doWork
 * runs the reset. Afterwards hideProgress shows a success toast and marks the settings activity as
 * changed.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

class ResetDataTask extends ProgressTask {
    private final boolean autoAnswer;
    private final boolean reminder;
    private final boolean recorder;
    private final boolean scheduler;
    private final int reminderInterval;
    private final int importantRepeat;
    private final int announcerPause;
    final ResetConfirmCallback owner;

    ResetDataTask(ResetConfirmCallback owner, ProgressDialog dialog, boolean isAutoAnswerEnabled,
                  boolean isReminderEnabled, boolean isRecorderEnabled, boolean isSchedulerEnabled,
                  int reminderInterval, int importantCallNotifyRep, int speakRepInterval) {
        super(dialog);
        this.owner = owner;
        this.autoAnswer = isAutoAnswerEnabled;
        this.reminder = isReminderEnabled;
        this.recorder = isRecorderEnabled;
        this.scheduler = isSchedulerEnabled;
        this.reminderInterval = reminderInterval;
        this.importantRepeat = importantCallNotifyRep;
        this.announcerPause = speakRepInterval;
    }

    @Override
    public void doWork() {
        // The default profile id is captured first so that the same profile can be reactivated
        // after the reset.
        long currProfileId = CallToolboxDatabase.getInstance(CTApp.getInstance()).getDefaultProfileId();
        Utils.restoreDefaultSettings();
        Utils.updateBlockerService(true);
        CallToolboxDatabase.getInstance(CTApp.getInstance()).updateProfileStatusExcept(0, -1L);
        CallToolboxDatabase.getInstance(CTApp.getInstance()).activateProfile(currProfileId);
        CTApp.putLongAndCommit("curr_profile_id", currProfileId);
        // The blocker service is first forced on above, then set here to whatever the app-enabled
        // flag now says.
        Utils.updateBlockerService(CTApp.isAppEnabled());
        // The values passed to the constructor are applied here rather than read now, so the
        // states from before the reset are kept.
        Utils.applyServiceStateDetailed(autoAnswer, reminder, recorder, scheduler,
                reminderInterval, importantRepeat, announcerPause);
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        ToastUtils.showToast(CTApp.getStringRes(R.string.msg_reset_success));
        owner.settingsActivity.settingsChanged = true;
    }
}
