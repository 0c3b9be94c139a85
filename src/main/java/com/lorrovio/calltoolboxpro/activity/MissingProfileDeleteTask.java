/*
 * Dialog handler that deletes one profile by id through ProfilesActivity.confirmDeleteProfile. The
 * id and an activeState value are fixed when it is constructed.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;
import com.lorrovio.calltoolboxpro.utils.Utils;

class MissingProfileDeleteTask extends DialogClickHandler {
    final ProfilesActivity activity;
    private final long profileId;
    /**
     * Only the value 1 is checked; any other value skips the follow-up refresh.
     */
    private final int activeState;

    MissingProfileDeleteTask(ProfilesActivity activity, long profileId, int activeState) {
        this.activity = activity;
        this.profileId = profileId;
        this.activeState = activeState;
    }

    @Override
    public void cancelDialog() {
        // Passes a null path and false to confirmDeleteProfile. Only active state 1 then updates the
        // current profile and refilters the list.
        this.activity.confirmDeleteProfile(this.profileId, null, false);
        if (this.activeState == 1) {
            Utils.updateCurrentProfile();
            // Filtering with null reruns the adapter's filter with no constraint text.
            this.activity.adapter.getFilter().filter(null);
        }
    }
}
