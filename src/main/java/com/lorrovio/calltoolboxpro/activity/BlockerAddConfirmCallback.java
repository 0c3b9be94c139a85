package com.lorrovio.calltoolboxpro.activity;

import android.content.Intent;

import com.lorrovio.calltoolboxpro.tools.DeleteOptionsCallback;

import java.util.List;

/**
 * Runs once the user picks which related entries to delete, then starts BlockerAddTask with those
 * three choices.
 */
class BlockerAddConfirmCallback extends DeleteOptionsCallback {
  private final List calls;
  private final List numbers;
  private final Intent intent;
  final BlockerAddMenuListener parent;


  BlockerAddConfirmCallback(BlockerAddMenuListener parent1, List calls1, List numbers1, Intent intent1) {
    parent = parent1;
    calls = calls1;
    numbers = numbers1;
    intent = intent1;
  }

  @Override
  public void onDeleteOptions(boolean contacts, boolean callLog, boolean messages) {
    new BlockerAddTask(this, parent.activity.progressDialog, calls, numbers, contacts, callLog, messages, intent).execute();
  }
}
