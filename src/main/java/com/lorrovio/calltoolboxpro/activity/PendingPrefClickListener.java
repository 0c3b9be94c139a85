/*
 * Defers opening a preference editor until the settings load task has finished, showing progress
 * in the meantime.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.AsyncTask;
import android.preference.Preference;

import com.lorrovio.calltoolboxpro.prefs.EditPref;
import com.lorrovio.calltoolboxpro.utils.Utils;

class PendingPrefClickListener implements Preference.OnPreferenceClickListener {
  final BlockerSettingsFragment fragment;

  PendingPrefClickListener(BlockerSettingsFragment parent) {
    fragment=parent;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    // Any status other than FINISHED stores the preference for BlockerLoadTask to replay. Only one
    // click is kept, so a second click before loading ends replaces the first.
    if (!fragment.loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
      fragment.pendingPref = (EditPref) preference;
      fragment.pendingPrefClick = true;
      Utils.showProgress(fragment.progressDialog, true);
    } else fragment.openEditPref((EditPref) preference);

    return true;
  }
}
