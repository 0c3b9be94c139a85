/*
 * Loads the blocked reply messages into the settings fragment off the UI thread. It then marks the
 * settings loaded, hides the progress dialog and replays a preference click that was deferred
 * while loading. doInBackground and onPostExecute only delegate to loadInBackground and
 * onTaskFinished.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.AsyncTask;

import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

class BlockerLoadTask extends AsyncTask<String, Void, Boolean> {
  final BlockerSettingsFragment fragment;

  BlockerLoadTask(BlockerSettingsFragment fragment) {
    this.fragment = fragment;
  }
  protected Boolean loadInBackground(final String... args) {
    fragment.replyMessages = ContactUtils.getBlockedMessages();
    return true;
  }

  protected void onTaskFinished(Boolean result) {
    fragment.settingsLoaded = true;
    super.onPostExecute(result);

    Utils.showProgress(fragment.progressDialog, false);

    // A click made during loading was saved by PendingPrefClickListener. The flag is cleared
    // before openEditPref, so the deferred click runs once.
    if (fragment.pendingPrefClick) {
      fragment.pendingPrefClick = false;
      fragment.openEditPref(fragment.pendingPref);
    }
  }

  @Override
  protected Boolean doInBackground(String... params) {
    return loadInBackground(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    onTaskFinished(result);
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
  }
}
