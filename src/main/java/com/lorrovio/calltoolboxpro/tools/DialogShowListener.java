package com.lorrovio.calltoolboxpro.tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Show listener on input dialogs
 */
class DialogShowListener implements DialogInterface.OnShowListener {

  private final AlertDialog dialog;
  private final EditText text;
  private final InputCallback callback;

  /**
   * Constructor
   * @param dlg the dialog
   * @param txt the text field
   * @param cb the callback
   */
  DialogShowListener(AlertDialog dlg, EditText txt, InputCallback cb) {
    dialog = dlg;
    text = txt;
    callback = cb;
  }

  @Override
  public void onShow(DialogInterface dialogInterface) {
    // Buttons are wired here because AlertDialog.getButton returns null until the dialog is shown.
    // Setting a View listener replaces the default auto-dismiss.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        .setOnClickListener(new ConfirmClickListener(this, text, callback, dialog));
    // The neutral button clears the field and leaves the dialog open.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
        .setOnClickListener(new ClearInputClickListener(this, text));
  }
}
