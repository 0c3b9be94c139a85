/*
 * Runs the add behind a progress dialog. The work step inserts entries via ContactUtils and then
 * deletes the chosen related entries. When progress is hidden, a toast reports the result, and the
 * activity finishes with OK or CANCELED depending on that result.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.lorrovio.calltoolboxpro.tools.ProgressTask;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.List;

/**
 * Adds the numbers, then deletes related entries as selected. flags holds the choices in the order
 * contacts, call log, messages.
 */
class BlockerAddTask extends ProgressTask {
  private final List calls;
  private final List numbers;
  private final boolean flags[];
  private final Intent intent;
  final BlockerAddConfirmCallback parent;

  BlockerAddTask(BlockerAddConfirmCallback parent, ProgressDialog progressDialog, List calls, List numbers,
                 boolean contacts, boolean callLog, boolean messages, Intent intent) {
    super(progressDialog);
    this.parent=parent;
    this.calls = calls;
    this.numbers = numbers;
    flags = new boolean[]{contacts, callLog, messages};
    this.intent = intent;
  }

  @Override
  public void doWork() {
    // progressValue keeps the value returned by the insert; hideProgress later uses it both for
    // the toast and to pick the activity result.
    progressValue = ContactUtils.insertAbsentContacts(calls, numbers, parent.parent.activity.sectType);

    // Deletion runs only after the insert, and it receives only the numbers list, not calls.
    ContactUtils.deleteEntriesForNumbers(flags[0], flags[1], flags[2], numbers);
  }

  @Override
  public void hideProgress() {
    super.hideProgress();

    Utils.showAddResultToast(progressValue);

    // A positive value sets RESULT_OK; zero or a negative value sets RESULT_CANCELED. Both carry
    // the same intent.
    if (progressValue > 0) {
      parent.parent.activity.setResult(Activity.RESULT_OK, intent);
      // Only when sectType is 4 does a successful add also call Utils.startBackgroundTask.
      if (parent.parent.activity.sectType == 4)
        Utils.startBackgroundTask();
    } else parent.parent.activity.setResult(Activity.RESULT_CANCELED, intent);

    // The activity finishes in every case once progress is hidden.
    parent.parent.activity.finish();
  }
}
