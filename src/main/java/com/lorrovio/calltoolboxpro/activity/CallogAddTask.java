/*
 * Background task that adds contacts for the collected calls and numbers through
 * ContactUtils.insertAbsentContacts, using the parent activity's section type. The count it
 * returns is stored in progressValue.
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
 * Like BlockerAddTask but without the delete step.
 */
class CallogAddTask extends ProgressTask {
  private final List calls;
  private final List numbers;
  private final Intent intent;
  final CallogAddMenuListener parent;

  CallogAddTask(CallogAddMenuListener parent, ProgressDialog progressDialog, List calls, List numbers, Intent intent) {
    super(progressDialog);
    this.parent=parent;
    this.calls = calls;
    this.numbers = numbers;
    this.intent = intent;
  }

  @Override
  public void doWork() {
    // hideProgress treats any value above 0 as success: 3 gives RESULT_OK, while 0 gives
    // RESULT_CANCELED.
    progressValue = ContactUtils.insertAbsentContacts(calls, numbers,
        parent.activity.sectType);
  }

  /**
   * The result is RESULT_OK only when progressValue is above 0, and type 4 also starts the
   * background task. The activity always finishes, passing the same intent either way.
   */
  @Override
  public void hideProgress() {
    // The dialog is hidden first, before the toast and before the activity finishes.
    super.hideProgress();

    // showAddResultToast gets the raw count, including 0.
    Utils.showAddResultToast(progressValue);

    if (progressValue > 0) {
      parent.activity.setResult(Activity.RESULT_OK, intent);
      if (parent.activity.sectType == 4)
        Utils.startBackgroundTask();
    } else parent.activity.setResult(Activity.RESULT_CANCELED, intent);

    parent.activity.finish();
  }
}
