package com.lorrovio.calltoolboxpro.tools;

import android.view.View;
import android.widget.EditText;

/**
 * Click listener for the clear field button
 */
class ClearInputClickListener implements View.OnClickListener {

  private final EditText input;

  /**
   * Constructor
   *
   * @param listener the show listener this listener is attached to
   * @param input the input field
   */
  ClearInputClickListener(DialogShowListener listener, EditText input) {
    this.input = input;
  }

  @Override
  public void onClick(View view) {
    // Empties the field only; this listener replaces the button's default dismiss, so the dialog
    // stays up.
    input.setText("");
  }
}
