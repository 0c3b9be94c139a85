/*
 * Click handler for a profile's action dialog that maps item index 0, 1 and 2 to activate, rename
 * and delete on the profiles activity. It holds the chosen row's id, active and default flags,
 * file path, name and file name, captured when the dialog was built. Activating an already active
 * profile is refused with a toast, and so is deleting the default or the active profile.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.DialogInterface;

import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;

class ProfileActionDialogListener implements DialogInterface.OnClickListener {
    final ProfilesActivity activity;
    private final int activeState;
    private final long profileId;
    private final int isDefault;
    private final String filePath;
    private final String profileName;
    private final String fileName;

    ProfileActionDialogListener(ProfilesActivity activity, int activeState, long profileId, int isDefaultValue, String filePath, String profileName, String fileName) {
        this.activity = activity;
        this.activeState = activeState;
        this.profileId = profileId;
        this.isDefault = isDefaultValue;
        this.filePath = filePath;
        this.profileName = profileName;
        this.fileName = fileName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any index other than 0, 1 or 2 falls through with no action.
        if (which == 0) {
            if (this.activeState == 1) {
                ToastUtils.showToast(R.string.msg_profile_already_active);
            } else {
                this.activity.activateProfile(this.profileId, this.isDefault, this.filePath);
            }
        } else if (which == 1) {
            this.activity.renameProfile(this.profileId, this.profileName, this.fileName);
        } else if (which == 2) {
            // The default check runs first, so a profile that is both default and active shows the
            // default-profile error rather than the active one.
            if (this.isDefault == 1) {
                ToastUtils.showToast(R.string.err_del_def_profile);
            } else if (this.activeState == 1) {
                ToastUtils.showToast(R.string.err_del_active_profile);
            } else {
                this.activity.confirmDeleteProfile(this.profileId, this.filePath, true);
            }
        }
    }
}
