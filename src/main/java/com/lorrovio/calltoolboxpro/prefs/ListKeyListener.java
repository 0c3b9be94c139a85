/*
 * Key listener for the fragment's list; it reads the selected item and always returns false, so
 * the list's own key handling still runs.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;

class ListKeyListener implements View.OnKeyListener {

  final CTPreferenceFragment fragment;

  ListKeyListener(CTPreferenceFragment fragment) {
    this.fragment = fragment;
  }

  public boolean onKey(View v, int keyCode, KeyEvent event) {
    Object selItem = fragment.mList.getSelectedItem();
    if ((selItem != null) && selItem instanceof Preference) {
      View selView = fragment.mList.getSelectedView();
    }
    return false;
  }
}
