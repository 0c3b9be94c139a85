/*
 * Tells the fragment's list that a focusable view is available, so it can take focus.
 */
package com.lorrovio.calltoolboxpro.prefs;

class FocusRunnable implements Runnable {

  final CTPreferenceFragment fragment;

  FocusRunnable(CTPreferenceFragment fragment) {
    this.fragment = fragment;
  }

  public void run() {
    fragment.mList.focusableViewAvailable(fragment.mList);
  }
}
