package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

class ProfileDeleteTask extends DialogClickHandler {
    final ProfilesActivity activity;
    private final long profileId;
    private final String filePath;

    ProfileDeleteTask(ProfilesActivity activity, long profileId, String filePath) {
        this.activity = activity;
        this.profileId = profileId;
        this.filePath = filePath;
    }

    @Override
    public void cancelDialog() {
        // Dismisses the confirmation first, then gives the id and file path to the activity for
        // deletion.
        dismissDialog();
        this.activity.deleteProfile(this.profileId, this.filePath);
    }
}
