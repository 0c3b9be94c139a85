/*
 * When an existing reply message is picked, reopens the reply input dialog pre-filled with that
 * message, sending the result to the fragment's reply callback.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

class ExistingMsgChooserCallback extends DialogClickHandler {
  final BlockerReplyDialogListener parent;

  ExistingMsgChooserCallback(BlockerReplyDialogListener parent1) {
    parent=parent1;
  }

  @Override
  public void cancelDialog() {
    // which indexes replyMessages in the same order as the array BlockerReplyDialogListener built
    // for the list.
    String msg = parent.fragment.replyMessages.get(which);
    Dialogs.showInputMessage(CTApp.getStringRes(R.string.reply_msg), msg, parent.fragment.replyCallback);
  }
}
