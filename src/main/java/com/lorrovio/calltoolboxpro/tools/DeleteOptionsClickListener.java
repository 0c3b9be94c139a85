package com.lorrovio.calltoolboxpro.tools;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.lorrovio.calltoolboxpro.R;

/**
 * Implementation for clicking on custom option dialog
 */
class DeleteOptionsClickListener implements DialogInterface.OnClickListener {
  private final View view;
  private final DeleteOptionsCallback callback;

  /**
   * Constructor
   * @param view the view to get options from
   * @param callback the callback to use
   */
  DeleteOptionsClickListener(View view, DeleteOptionsCallback callback) {
    this.view = view;
    this.callback = callback;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The checkboxes are read at click time. The view must contain all three ids, or isChecked is
    // called on null.
    CheckBox delPhonebook = (CheckBox) view.findViewById(R.id.delPhonebookChk),
        delCallLog = (CheckBox) view.findViewById(R.id.delCallogChk),
        delMessages = (CheckBox) view.findViewById(R.id.delMsgChk);
    // The argument order matches onDeleteOptions: phone book, call log, messages.
    callback.onDeleteOptions(delPhonebook.isChecked(), delCallLog.isChecked(), delMessages.isChecked());
  }
}
