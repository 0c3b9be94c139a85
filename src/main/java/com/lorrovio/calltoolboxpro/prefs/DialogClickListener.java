/*
 * Handles a TwoLinesListPref row tap: stores the index, then reports a positive-button press so
 * closing the dialog saves that entry.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {

  final TwoLinesListPref pref;

  DialogClickListener(TwoLinesListPref twlPref) {
    this.pref = twlPref;
  }

  @Override
  public void onClick(DialogInterface dialog, int item) {
    pref.selectedIndex = item;
    pref.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    dialog.dismiss();
  }
}
