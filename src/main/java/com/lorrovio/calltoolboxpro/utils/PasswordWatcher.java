/*
 * Checks the login field against the stored password as the user types. On a match it marks the
 * session as logged on and closes the login dialog.
 */
package com.lorrovio.calltoolboxpro.utils;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lorrovio.calltoolboxpro.CTApp;

class PasswordWatcher implements TextWatcher {

    private final String expectedPassword;
    private final EditText passwordField;
    private final Dialog dialog;
    private final String errorMessage;

    PasswordWatcher(String password, EditText text, Dialog dialog, String msg) {
        expectedPassword = password;
        passwordField = text;
        this.dialog = dialog;
        errorMessage = msg;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(TextUtils.isEmpty(s))
            return;
        int len = expectedPassword.length();
        // Input is judged only once it is as long as the stored password, so no error shows while
        // typing. With a stored 1234, the input 123 is ignored, 1235 shows the error and 1234
        // succeeds.
        if(s.toString().length() >= len) {
            if (s.toString().equals(expectedPassword)) {
                CTApp.put("logon", Boolean.TRUE);
                // Clearing the field calls this method again with empty text, and the early return
                // ignores that call.
                passwordField.setText("");
                dialog.dismiss();
            }
            else {
                passwordField.setError(errorMessage);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
