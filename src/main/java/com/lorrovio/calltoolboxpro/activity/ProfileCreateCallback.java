/*
 * Name-input callback that builds a profile file name from the entered name and the current time,
 * refuses when the profiles directory is unset or the file already exists, and otherwise starts a
 * ProfileSaveTask.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.InputCallback;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

import java.io.File;
import java.util.Calendar;

class ProfileCreateCallback extends InputCallback {
    final ProfilesActivity activity;

    ProfileCreateCallback(ProfilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubmit(String name) {
        if (this.activity.profilesDir == null) {
            ToastUtils.showToast(CTApp.getStringRes(R.string.err_profile_dir));
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // For name "Work" at 1700000000000 ms the file name is "Work_1700000000000.prof"; a null
        // name becomes "null" through String.valueOf.
        String fileName = new StringBuilder(String.valueOf(name)).append("_").append(calendar.getTimeInMillis()).append(".prof").toString();
        String filePath = new StringBuilder(String.valueOf(this.activity.profilesDir)).append("/").append(fileName).toString();
        if (new File(filePath).exists()) {
            ToastUtils.showToast(String.format(CTApp.defaultLocale, CTApp.getStringRes(R.string.err_existed), name));
            return;
        }
        new ProfileSaveTask(this, this.activity.progressDialog, filePath, name, fileName).execute(new Void[0]);
    }
}
