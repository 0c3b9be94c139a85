package com.lorrovio.calltoolboxpro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.widget.EditText;

/**
 * Holds the dialog's fields until the dialog is shown, then hands them to the button handlers.
 */
class PasswordDialogShowListener implements DialogInterface.OnShowListener {
    private final boolean changingPassword;
    private final EditText currentPwdField;
    private final EditText newPwdField;
    private final EditText retypePwdField;
    private final AlertDialog dialog;
    private final CheckBoxPreference passwordPref;
    final SettingsActivity settingsActivity;

    PasswordDialogShowListener(SettingsActivity settingsActivity, AlertDialog dialog, boolean changingPassword,
                               EditText currentPwdField, EditText newPwdField, EditText retypePwdField,
                               CheckBoxPreference passwordPref) {
        this.settingsActivity = settingsActivity;
        this.dialog = dialog;
        this.changingPassword = changingPassword;
        this.currentPwdField = currentPwdField;
        this.newPwdField = newPwdField;
        this.retypePwdField = retypePwdField;
        this.passwordPref = passwordPref;
    }

    // Buttons are wired here so that invalid input keeps the dialog open
    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The buttons can be fetched only once the dialog is showing. Replacing their click
        // listeners stops the automatic dismiss, so each listener must call dismiss itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new PasswordDialogOkListener(this, changingPassword, currentPwdField, newPwdField, retypePwdField, dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                new PasswordDialogCancelListener(this, changingPassword, passwordPref, dialog));
    }
}
