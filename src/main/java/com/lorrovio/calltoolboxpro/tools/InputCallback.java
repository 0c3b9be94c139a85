package com.lorrovio.calltoolboxpro.tools;

import android.content.DialogInterface;

/**
 * Callback class for a basic input dialog
 */
public abstract class InputCallback {

  protected DialogInterface dialog;

  /**
   * Overridden for implementation when input is entered
   * @param input the input that was entered
   */
  public abstract void onSubmit(String input);

  /**
   * Command the callback to submit
   * @param text the entered text
   * @param dialog the dialog being displayed
   */
  final void submit(String text, DialogInterface dialog) {
    // The dialog is stored first so onSubmit implementations can reach it through the field.
    this.dialog = dialog;
    onSubmit(text);
  }
}
