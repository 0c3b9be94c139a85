/*
 * Opens a text-input dialog for the announcer call text when its preference is clicked. The dialog
 * is pre-filled with the stored "announcer_call_text" value, and the submitted text goes to the
 * callback passed in at construction.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.InputCallback;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

class AnnouncerTextClickListener implements Preference.OnPreferenceClickListener {
  private final InputCallback callback;
  final AnnouncerCallSettingsFragment fragment;

  AnnouncerTextClickListener(AnnouncerCallSettingsFragment parent, InputCallback cb) {
    fragment=parent;
    callback = cb;
  }
  @Override
  public boolean onPreferenceClick(Preference arg0) {
    String text = CTApp.getPrefString("announcer_call_text");
    // A blank stored value falls back to the literal "%s", so the dialog never opens empty.
    if (StringUtils.isBlank(text)) text = "%s";

    Dialogs.showInputText(CTApp.getStringRes(R.string.announcer_text_title), text, CTApp.getStringRes(R.string.announcer_call_text_desc), CTApp.getStringRes(R.string.err_empty_text), callback);

    // Returning true tells the preference framework the click was handled.
    return true;
  }
}
