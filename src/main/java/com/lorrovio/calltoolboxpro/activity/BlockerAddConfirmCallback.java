/*
 * Receives the user's delete-option choices and starts a BlockerAddTask with them. The task also
 * gets the calls, numbers and result intent captured at construction, and shares the owning
 * activity's progress dialog.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;

import com.lorrovio.calltoolboxpro.tools.DeleteOptionsCallback;

import java.util.List;

class BlockerAddConfirmCallback extends DeleteOptionsCallback {
  private final List calls;
  private final List numbers;
  private final Intent intent;
  final CallogAddMenuListener parent;


  BlockerAddConfirmCallback(CallogAddMenuListener parent, List calls, List numbers, Intent intent) {
    this.parent = parent;
    this.calls = calls;
    this.numbers = numbers;
    this.intent = intent;
  }

  @Override
  public void onDeleteOptions(boolean contacts, boolean callLog, boolean messages) {
    // The argument order contacts, callLog, messages must match BlockerAddTask's constructor,
    // which stores them in that order as flags.
    new BlockerAddTask(this, parent.activity.progressDialog, calls, numbers, contacts, callLog, messages, intent).execute();
  }
}
