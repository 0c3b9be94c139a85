/*
 * Relays a toggle button change to its TogglePref: if the preference's change listener accepts the
 * new value it is stored, otherwise the button is flipped back.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.widget.CompoundButton;

/** Listener to handle the check state of the widget. */
class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {

  final TogglePref pref;

  ToggleCheckListener(TogglePref pref) {
    this.pref = pref;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (pref.callChangeListener(isChecked)) {
      pref.setChecked(isChecked);
    } else {
      buttonView.setChecked(!isChecked);
    }
  }
}
