/*
 * Handles the password dialog's cancel button: during first-time setup it unchecks the password
 * checkbox, then it closes the dialog.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.view.View;

class PasswordDialogCancelListener implements View.OnClickListener {
    private final boolean changingPassword;
    private final CheckBoxPreference passwordPref;
    private final AlertDialog dialog;
    final PasswordDialogShowListener showListener;

    PasswordDialogCancelListener(PasswordDialogShowListener showListener, boolean changingPassword,
                                 CheckBoxPreference passwordPref, AlertDialog dialog) {
        this.showListener = showListener;
        this.changingPassword = changingPassword;
        this.passwordPref = passwordPref;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // In change mode a password already exists, so the checkbox keeps its state; in setup mode
        // no password was saved, so it is unchecked.
        if (!changingPassword) {
            passwordPref.setChecked(false);
        }
        dialog.dismiss();
    }
}
