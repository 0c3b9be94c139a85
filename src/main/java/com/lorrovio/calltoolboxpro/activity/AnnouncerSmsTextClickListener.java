/*
 * Opens a text-input dialog for editing the spoken SMS announcement text. The dialog is prefilled
 * with the stored text, or with the default resource string when that is blank, and the callback
 * given at construction receives the result.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.InputCallback;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

class AnnouncerSmsTextClickListener implements Preference.OnPreferenceClickListener {
    final AnnouncerSmsSettingsFragment fragment;
    private final InputCallback callback;

    AnnouncerSmsTextClickListener(AnnouncerSmsSettingsFragment fragment, InputCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String text = CTApp.getPrefString("announcer_sms_text");
        // A blank stored value is replaced by the default text before it prefills the dialog.
        if (StringUtils.isBlank(text)) {
            text = CTApp.getStringRes(R.string.announcer_sms_def_text);
        }
        Dialogs.showInputText(CTApp.getStringRes(R.string.announcer_text_title), text, CTApp.getStringRes(R.string.announcer_sms_text_desc), CTApp.getStringRes(R.string.err_empty_text), callback);
        // Returning true marks the click as handled.
        return true;
    }
}
