/*
 * A click on any button stores the dialog and button, then calls cancelDialog, which subclasses
 * may override to use those fields. Both helpers need a prior click, since dialog starts null.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.content.DialogInterface;

/**
 * Click handler for dialog actions
 */
public class DialogClickHandler implements DialogInterface.OnClickListener {

  protected DialogInterface dialog = null;
  protected int which = 0;

  /**
   * Cancels the dialog
   */
  public void cancelDialog() {
    dialog.cancel();
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.dialog = dialog;
    this.which = which;
    cancelDialog();
  }

  protected final void dismissDialog() {
    dialog.dismiss();
  }
}
