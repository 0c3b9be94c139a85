/*
 * Background progress task that exports current preferences to a new profile file, then inserts a
 * database row for it and makes it the current profile; hideProgress uses progressValue to refresh
 * the list or report failure.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

class ProfileSaveTask extends ProgressTask {
    final ProfileCreateCallback owner;
    private final String filePath;
    private final String profileName;
    private final String fileName;

    ProfileSaveTask(ProfileCreateCallback owner, ProgressDialog progressDialog, String filePath, String profileName, String fileName) {
        super(progressDialog);
        this.owner = owner;
        this.filePath = filePath;
        this.profileName = profileName;
        this.fileName = fileName;
    }

    @Override
    public void doWork() {
        // Export success alone sets progressValue, which hideProgress later reads on the UI side.
        this.progressValue = Utils.exportPreferences(this.filePath) ? 1 : 0;
        if (this.progressValue > 0) {
            long profileId = CallToolboxDatabase.getInstance(CTApp.getInstance()).insertProfile(this.profileName, this.fileName, 0, 1);
            if (profileId > 0) {
                // Other profiles get status 0 while the new id is excluded, and that id is stored
                // as curr_profile_id.
                CallToolboxDatabase.getInstance(CTApp.getInstance()).updateProfileStatusExcept(0, profileId);
                CTApp.putLongAndCommit("curr_profile_id", profileId);
            }
        }
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        if (this.progressValue > 0) {
            // Refiltering reruns the adapter's background query so the new row shows up.
            this.owner.activity.adapter.getFilter().filter(null);
            ToastUtils.showToast(CTApp.getStringRes(R.string.msg_profile_saved));
            return;
        }
        ToastUtils.showToast(CTApp.getStringRes(R.string.msg_profile_save_failed));
    }
}
