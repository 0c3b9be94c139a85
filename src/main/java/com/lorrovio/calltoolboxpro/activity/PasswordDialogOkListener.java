/*
 * Validates the password dialog's fields when OK is pressed. Only if every check passes does it
 * commit the new password, close the dialog and show a confirmation toast. In change mode the
 * current password must first match the stored one. A failure sets an error on the offending field
 * and leaves the dialog open.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.ToastUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

class PasswordDialogOkListener implements View.OnClickListener {
    private final boolean changingPassword;
    private final EditText currentPwdField;
    private final EditText newPwdField;
    private final EditText retypePwdField;
    private final AlertDialog dialog;
    final PasswordDialogShowListener showListener;

    PasswordDialogOkListener(PasswordDialogShowListener showListener, boolean changingPassword,
                             EditText currentPwdField, EditText newPwdField, EditText retypePwdField, AlertDialog dialog) {
        this.showListener = showListener;
        this.changingPassword = changingPassword;
        this.currentPwdField = currentPwdField;
        this.newPwdField = newPwdField;
        this.retypePwdField = retypePwdField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only change mode verifies the current password; setup mode goes straight to the
        // new-password checks.
        if (changingPassword) {
            if (StringUtils.isBlank(currentPwdField.getText().toString())) {
                currentPwdField.setError(CTApp.getStringRes(R.string.required));
                return;
            }
            // The comparison uses equals against the stored preference, so the match is exact and
            // case-sensitive.
            if (!CTApp.getPrefString("password").equals(currentPwdField.getText().toString())) {
                currentPwdField.setError(CTApp.getStringRes(R.string.secure_err_currpwd));
                return;
            }
        }
        // The checks run in order and stop at the first failure, so each click shows at most one
        // error. For example, "ab" typed into both fields fails the three-character minimum before
        // the retype is compared.
        if (StringUtils.isBlank(newPwdField.getText().toString())) {
            newPwdField.setError(CTApp.getStringRes(R.string.required));
        } else if (newPwdField.getText().toString().length() < 3) {
            newPwdField.setError(CTApp.getStringRes(R.string.secure_err_pwd_len));
        } else if (StringUtils.isBlank(retypePwdField.getText().toString())) {
            retypePwdField.setError(CTApp.getStringRes(R.string.required));
        } else if (!newPwdField.getText().toString().equals(retypePwdField.getText().toString())) {
            retypePwdField.setError(CTApp.getStringRes(R.string.secure_err_pwd_retype));
        } else {
            CTApp.putStringAndCommit("password", newPwdField.getText().toString());
            dialog.dismiss();
            if (changingPassword) {
                ToastUtils.showToastRes(R.string.secure_msg_pwd_changed);
            } else {
                ToastUtils.showToastRes(R.string.secure_msg_pwd_set);
            }
        }
    }
}
