/*
 * Name-input callback that renames a profile by first updating its database row and then renaming
 * its file in the profiles directory. The new file name keeps the timestamp from the old one, so
 * only the name part changes. If the current file does not exist nothing happens. A failed file
 * rename or an exception writes the old file name back to the database.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.tools.InputCallback;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

import java.io.File;
import java.util.Calendar;

class ProfileRenameCallback extends InputCallback {
    final ProfilesActivity activity;
    private final String fileName;
    private final long profileId;

    ProfileRenameCallback(ProfilesActivity activity, String fileName, long profileId) {
        this.activity = activity;
        this.fileName = fileName;
        this.profileId = profileId;
    }

    @Override
    public void onSubmit(String name) {
        if (this.activity.profilesDir == null) {
            ToastUtils.showToast(CTApp.getStringRes(R.string.err_profile_dir));
            return;
        }
        long timestamp;
        // An index of 0 or below means no underscore, or one at the very start, so the current
        // time is used as the timestamp.
        int index = this.fileName.lastIndexOf("_");
        if (index <= 0) {
            timestamp = Calendar.getInstance().getTimeInMillis();
        } else {
            try {
                // For "Work_1700000000000.prof" the text between the last underscore and the
                // ".prof" suffix parses to 1700000000000; a non-numeric part falls back to the
                // current time.
                timestamp = Long.parseLong(this.fileName.substring(index + "_".length(), this.fileName.length() - ".prof".length()));
            } catch (NumberFormatException e) {
                timestamp = Calendar.getInstance().getTimeInMillis();
            }
        }
        String targetFileName = new StringBuilder(String.valueOf(name)).append("_").append(timestamp).append(".prof").toString();
        File currFile = new File(new StringBuilder(String.valueOf(this.activity.profilesDir)).append("/").append(this.fileName).toString());
        if (currFile.exists()) {
            try {
                boolean success = CallToolboxDatabase.getInstance(CTApp.getInstance()).updateProfile(this.profileId, name, targetFileName);
                // The database is updated before the file; if the rename then fails, the row is
                // set back to the old file name and success becomes false.
                if (success && !currFile.renameTo(new File(new StringBuilder(String.valueOf(this.activity.profilesDir)).append("/").append(targetFileName).toString()))) {
                    CallToolboxDatabase.getInstance(CTApp.getInstance()).updateProfile(this.profileId, name, this.fileName);
                    success = false;
                }
                this.activity.adapter.getFilter().filter(null);
                ToastUtils.showToast(CTApp.getStringRes(success ? R.string.msg_profile_renamed : R.string.msg_profile_rename_failed));
            } catch (Exception e) {
                CallToolboxDatabase.getInstance(CTApp.getInstance()).updateProfile(this.profileId, name, this.fileName);
                ToastUtils.showToast(CTApp.getStringRes(R.string.msg_profile_rename_failed));
                AppLog.logException(e.getMessage(), e);
            }
        }
    }
}
