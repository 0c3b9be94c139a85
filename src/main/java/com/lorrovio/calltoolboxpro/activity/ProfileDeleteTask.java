package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class ProfileDeleteTask extends DialogClickHandler {
    final ProfilesActivity activity;
    private final long profileId;
    private final String fileName;

    ProfileDeleteTask(ProfilesActivity activity, long profileId, String fileName) {
        this.activity = activity;
        this.profileId = profileId;
        this.fileName = fileName;
    }

    @Override
    public void cancelDialog() {
        // Dismisses the confirmation first, then gives the id and file name to the activity for
        // deletion.
        dismissDialog();
        this.activity.deleteProfile(this.profileId, this.fileName);
    }
}
