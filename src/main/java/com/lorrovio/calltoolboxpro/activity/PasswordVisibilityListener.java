/*
 * Shows or masks the text of three password fields together, following a compound button's checked
 * state.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsActivity settingsActivity;
    private final EditText passwordField;
    private final EditText newPasswordField;
    private final EditText retypePasswordField;

    PasswordVisibilityListener(SettingsActivity settingsActivity, EditText passwordField,
                               EditText newPasswordField, EditText retypePasswordField) {
        this.settingsActivity = settingsActivity;
        this.passwordField = passwordField;
        this.newPasswordField = newPasswordField;
        this.retypePasswordField = retypePasswordField;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Unchecked masks every field with PasswordTransformationMethod, which displays each
        // character as a dot.
        if (!isChecked) {
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Changing the transformation method changes only how the text is displayed; what has
            // been typed is kept.
            retypePasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            // Checked swaps in HideReturnsTransformationMethod, which leaves the text readable and
            // only hides carriage returns, so the typed passwords become visible.
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            newPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            retypePasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }
}
