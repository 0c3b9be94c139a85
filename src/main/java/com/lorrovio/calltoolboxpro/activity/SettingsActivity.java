/*
 * Hosts the general settings screen: links to profiles and reset, a logon checkbox and a
 * change-password entry, each wired to a listener that receives this activity. Reset asks for
 * confirmation first, and the password dialog is built here but its buttons are handled by
 * PasswordDialogShowListener once it is shown. When a started page returns RESULT_OK,
 * settingsChanged is set, and leaving by back or Up then reopens the main activity before this one
 * finishes.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.utils.Utils;

/**
 * The general application settings activity.
 */
public class SettingsActivity extends CTSherlockPreferenceActivity
{
    /**
     * Created in onCreate; onResume resets its message if it is still showing.
     */
    ProgressDialog progressDialog;

    /**
     * Asks for confirmation before resetting settings.
     */
    final void resetSettings()
    {
        // ResetConfirmCallback is the positive listener, so settings are reset only when the user
        // confirms.
        Dialogs.showMessageWithListenersAndIcon(
                CTApp.getStringRes(R.string.reset_def),
                CTApp.getStringRes(R.string.msg_reset_confirm),
                new ResetConfirmCallback(this),
                null,
                1,
                R.drawable.ic_refresh);
    }

    /**
     * Show the dialog for set/change password.
     */
    final void showPasswordDialog(CheckBoxPreference logonPref, boolean isChange)
    {
        // Show dialog for user to input password
        AlertDialog.Builder pwdDialog = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by back or an outside tap; only its buttons close it.
        pwdDialog.setIcon(R.drawable.ic_pwd_lock);
        pwdDialog.setTitle(R.string.secure_title);
        pwdDialog.setCancelable(false);

        // Show password dialog
        View pwdView = Dialogs.inflateLayout(R.layout.pwd);
        pwdDialog.setView(pwdView);

        // Load layouts
        final CheckBox showPwd = (CheckBox) pwdView.findViewById(R.id.showPwd);
        final TextView pwdText = (TextView) pwdView.findViewById(R.id.pwdText);
        final LinearLayout currPwdLayout = (LinearLayout) pwdView.findViewById(R.id.currPwdLayout);

        // Hide current password layout
        if (!isChange)
            currPwdLayout.setVisibility(View.GONE);
        else
            pwdText.setText(R.string.secure_new_pwd);

        final EditText currPwdEdit = (EditText) pwdView.findViewById(R.id.currPwdEdit);
        final EditText pwdEdit = (EditText) pwdView.findViewById(R.id.pwdEdit);
        final EditText pwdRetypeEdit = (EditText) pwdView.findViewById(R.id.pwdRetypeEdit);

        // Event of password visibility
        showPwd.setOnCheckedChangeListener(new PasswordVisibilityListener(
                this,
                currPwdEdit,
                pwdEdit,
                pwdRetypeEdit));

        // Both buttons get null listeners here; their handling comes from
        // PasswordDialogShowListener, which receives the dialog, the fields and the logon
        // preference.
        pwdDialog.setPositiveButton(R.string.ok, null);
        pwdDialog.setNegativeButton(R.string.canc, null);

        final AlertDialog passwordDialog = pwdDialog.create();

        passwordDialog.setOnShowListener(new PasswordDialogShowListener(
                this,
                passwordDialog,
                isChange,
                currPwdEdit,
                pwdEdit,
                pwdRetypeEdit,
                logonPref));

        passwordDialog.show();
    }

    /**
     * Set when a started settings page reports a change.
     */
    boolean settingsChanged = false;
    /**
     * Only results with this code mark the settings as changed.
     */
    final private int requestCode = 1;

    private void exitSettings()
    {
        // The main activity is reopened only after a started page reported a change; either way
        // this page then closes.
        if (settingsChanged)
        {
            Utils.openMainActivity(SettingsActivity.this);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestedCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK && requestedCode == requestCode)
        {
            // This check repeats the condition above, so an OK result with code 1 always sets the
            // flag.
            if (requestedCode == requestCode)
            {
                settingsChanged = true;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back takes the same path as Up, so both reopen the main activity when something changed.
        exitSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        addPreferencesFromResource(R.layout.pref_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);

        // Attach an event when clicking the profiles link
        Preference profilesLink = findPreference("profiles");
        profilesLink.setOnPreferenceClickListener(new ProfilesLinkClickListener(this));

        // Attach an event when clicking the reset link
        Preference resetLink = findPreference("reset");
        resetLink.setOnPreferenceClickListener(new ResetLinkClickListener(this));

        // Logon check link
        CheckBoxPreference chkLnk = (CheckBoxPreference) findPreference("secure");
        // The logon checkbox listener is given the preference itself, and the change-password
        // entry gets the same checkbox.
        chkLnk.setOnPreferenceChangeListener(new LogonPrefChangeListener(this, chkLnk));

        // ChangePassword link
        Preference pwdLnk = findPreference("changepwd");
        pwdLnk.setOnPreferenceClickListener(new PasswordPrefClickListener(this, chkLnk));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
        case android.R.id.home:
            exitSettings();
            result = false;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registers this activity with the shared Dialogs helper, so its dialogs use this context
        // and the launcher icon.
        Dialogs.context = this;
        Dialogs.defaultIcon = R.drawable.ic_launcher;
        // Correct progressDialog text
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.setMessage(CTApp.getStringRes(R.string.processing));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
