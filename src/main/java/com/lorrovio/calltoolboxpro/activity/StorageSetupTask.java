/*
 * Background progress task that resets settings to defaults, then rescans the profiles and
 * recorder storage directories when they hold files. Progress is shown through the main activity
 * with an initializing message and hidden directly on the dialog.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.io.File;

class StorageSetupTask extends ProgressTask {
    final MainActivity activity;

    StorageSetupTask(MainActivity activity, ProgressDialog progressDialog) {
        super(progressDialog);
        this.activity = activity;
    }

    @Override
    public void doWork() {
        Utils.restoreDefaultSettings();

        String profilesDir = Utils.getStorageDirectory("profiles");
        if (profilesDir != null) {
            File dir = new File(profilesDir);
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                // Scanning runs only when listFiles returns a non-empty array; a missing,
                // non-directory or empty folder skips it.
                if (files != null && files.length > 0) {
                    Utils.scanProfiles();
                }
            }
        }

        String recorderDir = Utils.getStorageDirectory("recorder");
        if (recorderDir != null) {
            File dir = new File(recorderDir);
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    Utils.scanRecordings();
                    try {
                        // A .nomedia file, which tells the Android media scanner to skip the
                        // folder, is created if absent; any failure is ignored.
                        File f = new File(new StringBuilder(String.valueOf(recorderDir)).append("/.nomedia").toString());
                        if (!f.exists()) {
                            f.createNewFile();
                        }
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void hideProgress() {
        // Hides through Utils.showProgress with false rather than the superclass, pairing with the
        // activity-driven showProgress below.
        Utils.showProgress(progressDialog, false);
    }

    @Override
    public void showProgress() {
        activity.showProgress(CTApp.getStringRes(R.string.initializing));
    }
}
