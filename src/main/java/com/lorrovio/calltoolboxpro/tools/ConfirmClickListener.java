package com.lorrovio.calltoolboxpro.tools;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

/**
 * Click listener on input dialog confirm button
 */
class ConfirmClickListener implements View.OnClickListener {

  private final EditText input;
  private final InputCallback callback;
  private final AlertDialog dialog;

  /**
   * Constructor
   * @param listener the show listener to which this listener is attached
   * @param input the input field
   * @param callback the callback to use
   * @param dialog the dialog in which this listener works
   */
  ConfirmClickListener(DialogShowListener listener, EditText input, InputCallback callback, AlertDialog dialog) {
    this.input = input;
    this.callback = callback;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    // Blank input or input of at most 160 characters is accepted. With 161 characters a toast is
    // shown and the dialog stays open.
    if (StringUtils.isBlank(input.getText().toString()) || input.getText().length() <= 160) {
      // The callback receives the dialog before it is dismissed, so it can still use it inside
      // onSubmit.
      callback.submit(input.getText().toString(), dialog);
      dialog.dismiss();
    } else {
      ToastUtils.showToast(R.string.err_max_sms_length);
    }
  }
}
