package com.lorrovio.calltoolboxpro.activity;

import android.content.DialogInterface;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

/**
 * Item 0 opens an empty reply editor. Item 1 lists the loaded blocked messages, and the chosen one
 * is then opened in the reply editor.
 */
class BlockerReplyDialogListener implements DialogInterface.OnClickListener {
  final BlockerSettingsFragment fragment;

  BlockerReplyDialogListener(BlockerSettingsFragment parent) {
    fragment=parent;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (which == 0) {
      Dialogs.showInputMessage(CTApp.getStringRes(
          R.string.reply_msg), null, fragment.replyCallback);
    } else if (which == 1) {
      // replyMessages is filled by BlockerLoadTask; the array keeps its order, so a chosen index
      // maps back to the same list entry.
      String mArr[] = fragment.replyMessages.toArray(new String[fragment.replyMessages.size()]);
      ExistingMsgChooserCallback cb = new ExistingMsgChooserCallback(this);
      Dialogs.showItems(CTApp.getStringRes(R.string.choose_existed_msg), mArr, cb);
    }
  }
}
