package com.lorrovio.calltoolboxpro.prefs;

/** Interface to handle click events. */
public interface ToggleListener {
  /**
   * Called from TogglePref.onClick before the toggle state changes.
   */
  public void onToggled();
}
