package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;
import com.lorrovio.calltoolboxpro.utils.Utils;

class ProfileSwitchTask extends DialogClickHandler {
    final ProfilesActivity activity;
    private final long profileId;
    private final int mode;

    ProfileSwitchTask(ProfilesActivity activity, long profileId, int mode) {
        this.activity = activity;
        this.profileId = profileId;
        this.mode = mode;
    }

    @Override
    public void cancelDialog() {
        // Passes a null name and false to confirmDeleteProfile. Only mode 1 then updates the
        // current profile and refilters the list.
        this.activity.confirmDeleteProfile(this.profileId, null, false);
        if (this.mode == 1) {
            Utils.updateCurrentProfile();
            this.activity.adapter.getFilter().filter(null);
        }
    }
}
