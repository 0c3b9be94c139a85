/*
 * Saves the submitted text under the edited preference's key with an immediate commit. It then
 * shows the text as that preference's summary, shortened by StringUtils.ellipsize to a limit of 30
 * with "...".
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.prefs.EditPref;
import com.lorrovio.calltoolboxpro.tools.InputCallback;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

class EditTextSaveCallback extends InputCallback {
  final BlockerSettingsFragment fragment;
  private final EditPref pref;
  EditTextSaveCallback(BlockerSettingsFragment parent, EditPref pref)
  {
    fragment=parent;
    this.pref=pref;
  }

  @Override
  public void onSubmit(String result) {
    CTApp.putStringAndCommit(pref.getKey(), result);
    pref.updateSummary(StringUtils.ellipsize(result, "...", 30, true));
  }
}
