package com.lorrovio.calltoolboxpro.tools;

import android.content.DialogInterface;

/**
 * Dialog listener that performs no operations
 */
class NoOpDialogListener implements DialogInterface.OnClickListener {

  /**
   * Intentionally empty: any closing of the dialog comes from the dialog itself, not from this
   * listener.
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
